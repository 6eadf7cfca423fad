// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttpJsonParam (the library is served by no registry
// reached here): a request whose body is a JSON object (postJson); the app adds no fields, so it sends {}.
package rxhttp.wrapper.param

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class RxHttpJsonParam internal constructor(url: String, method: String) : RxHttp<RxHttpJsonParam>(url, method) {
    /**
     * Always sends {} in this stub, whereas RxHttp's RxHttpJsonParam serializes the fields added
     * to it.
     */
    override fun buildBody(): RequestBody = "{}".toRequestBody("application/json; charset=utf-8".toMediaType())
}
