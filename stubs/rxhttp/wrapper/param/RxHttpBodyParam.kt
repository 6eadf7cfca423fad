// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttpBodyParam (the library is served by no registry
// reached here): a request with one body (postBody, putBody, deleteBody): a RequestBody as it is, anything else
// written as JSON by Gson.
package rxhttp.wrapper.param

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.utils.Converter

class RxHttpBodyParam internal constructor(url: String, method: String) : RxHttp<RxHttpBodyParam>(url, method) {
    private var body: Any? = null

    fun setBody(value: Any): RxHttpBodyParam {
        body = value
        return this
    }

    override fun buildBody(): RequestBody = when (val value = body) {
        is RequestBody -> value
        else -> Converter.gson.toJson(value).toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
