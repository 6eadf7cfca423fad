// Stands in for RxHttp's rxhttp.wrapper.utils.Converter (the library is served by no registry reached here):
// reads a response body as JSON into a (parameterized) type with Gson.
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import kotlin.reflect.KClass
import okhttp3.Response

object Converter {
    internal val gson = Gson()

    /** The body as rawType<types...>, e.g. convertTo(response, BaseResponse::class, Foo::class.java) gives BaseResponse<Foo>. */
    @JvmStatic
    fun <R> convertTo(response: Response, rawType: KClass<*>, vararg types: Type): R =
        convertTo(response, TypeToken.getParameterized(rawType.java, *types).type)

    @JvmStatic
    fun <R> convertTo(response: Response, type: Type): R {
        // A non-2xx response gives a plain IOException here, whereas RxHttp throws its
        // HttpStatusCodeException.
        if (!response.isSuccessful) {
            throw IOException("HTTP ${response.code} ${response.message} for ${response.request.method} ${response.request.url}")
        }
        val body = response.body?.string().orEmpty()
        return gson.fromJson<R>(body, type)
            ?: throw IllegalStateException("Could not deserialize body as $type")
    }
}
