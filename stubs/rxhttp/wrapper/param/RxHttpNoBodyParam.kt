// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttpNoBodyParam (the library is served by no registry
// reached here): a request without a body (RxHttp.get / RxHttp[...]) whose parameters go in the query string.
package rxhttp.wrapper.param

import okhttp3.HttpUrl
import okhttp3.RequestBody

class RxHttpNoBodyParam internal constructor(url: String, method: String) : RxHttp<RxHttpNoBodyParam>(url, method) {
    private val query = ArrayList<Pair<String, Any?>>()

    fun add(key: String, value: Any?): RxHttpNoBodyParam {
        query.add(key to value)
        return this
    }

    override fun addQuery(url: HttpUrl.Builder) {
        for ((key, value) in query) url.addQueryParameter(key, value?.toString())
    }

    override fun buildBody(): RequestBody? = null
}
