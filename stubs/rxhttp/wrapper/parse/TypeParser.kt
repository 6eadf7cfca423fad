// Stands in for RxHttp's rxhttp.wrapper.parse.TypeParser (the library is served by no registry reached here):
// a parser that knows the type it produces, either from the type argument of an anonymous subclass
// (`object : ResponseParser<Foo>() {}`) or from the Type given to its constructor.
package rxhttp.wrapper.parse

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class TypeParser<T> : Parser<T> {
    protected val types: Array<Type>

    protected constructor() {
        val superclass = javaClass.genericSuperclass
        if (superclass !is ParameterizedType) throw RuntimeException("Missing type parameter.")
        types = superclass.actualTypeArguments
    }

    protected constructor(type: Type) {
        types = arrayOf(type)
    }
}
