// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttpJsonArrayParam (the library is served by no registry
// reached here): a request whose body is a JSON array of the added elements (postJsonArray).
package rxhttp.wrapper.param

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.utils.Converter

class RxHttpJsonArrayParam internal constructor(url: String, method: String) : RxHttp<RxHttpJsonArrayParam>(url, method) {
    private val elements = ArrayList<Any?>()

    fun add(element: Any?): RxHttpJsonArrayParam {
        elements.add(element)
        return this
    }

    fun addAll(list: List<*>): RxHttpJsonArrayParam {
        elements.addAll(list)
        return this
    }

    override fun buildBody(): RequestBody =
        Converter.gson.toJson(elements).toRequestBody("application/json; charset=utf-8".toMediaType())
}
