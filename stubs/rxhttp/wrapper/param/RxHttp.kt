// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttp (the library is served by no registry reached here):
// a request builder on OkHttp (the client given to RxHttpPlugins.init), Gson and RxJava 3. Each as...() call gives
// a cold Observable that builds and sends the request when subscribed, on Schedulers.io(), and emits the parsed
// result or reaches onError with the parser's ParseException or the I/O exception. A relative path is joined to
// Url.baseUrl as it is when the request is made; an absolute URL is used as it is.
package rxhttp.wrapper.param

import com.google.gson.reflect.TypeToken
import com.meldevel.pedestal_library.network.ResponseListParser
import com.meldevel.pedestal_library.network.ResponseParser
import com.meldevel.pedestal_library.network.Url
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.utils.Converter

abstract class RxHttp<R : RxHttp<R>> internal constructor(private val url: String, private val method: String) {

    /**
     * Each of these takes only a URL and never formats it, while RxHttp's own builders also take
     * format arguments applied with String.format.
     */
    companion object {
        /** RxHttp.get(url) and RxHttp[url]: a GET request. */
        @JvmStatic
        operator fun get(url: String) = RxHttpNoBodyParam(url, "GET")

        @JvmStatic
        fun postForm(url: String) = RxHttpFormParam(url, "POST")

        @JvmStatic
        fun putForm(url: String) = RxHttpFormParam(url, "PUT")

        @JvmStatic
        fun deleteForm(url: String) = RxHttpFormParam(url, "DELETE")

        @JvmStatic
        fun postJson(url: String) = RxHttpJsonParam(url, "POST")

        @JvmStatic
        fun postJsonArray(url: String) = RxHttpJsonArrayParam(url, "POST")

        @JvmStatic
        fun postBody(url: String) = RxHttpBodyParam(url, "POST")

        @JvmStatic
        fun putBody(url: String) = RxHttpBodyParam(url, "PUT")

        @JvmStatic
        fun deleteBody(url: String) = RxHttpBodyParam(url, "DELETE")
    }

    private val headers = Headers.Builder()
    private val paths = ArrayList<Pair<String, String>>()
    private var assemblyEnabled = true
    private var assembled = false

    /** Set by upload(): progress of the request body goes to progressConsumer, and the result is observed, on this scheduler. */
    internal var progressScheduler: Scheduler? = null
    internal var progressConsumer: Consumer<Progress>? = null

    @Suppress("UNCHECKED_CAST")
    protected fun self(): R = this as R

    fun addHeader(key: String, value: String): R {
        headers.add(key, value)
        return self()
    }

    /** Replaces the segment {name} of the path with value. */
    fun addPath(name: String, value: Any?): R {
        paths.add(name to value.toString())
        return self()
    }

    /** false: the request goes out without the common headers of RxHttpPlugins.setOnParamAssembly. */
    fun setAssemblyEnabled(enabled: Boolean): R {
        assemblyEnabled = enabled
        return self()
    }

    /** Query parameters (for the request types that carry them in the URL) go on this builder. */
    internal open fun addQuery(url: okhttp3.HttpUrl.Builder) {}

    internal abstract fun buildBody(): RequestBody?

    internal fun buildRequest(): Request {
        if (assemblyEnabled && !assembled) {
            assembled = true
            RxHttpPlugins.onParamAssembly(this)
        }
        var path = url
        for ((name, value) in paths) {
            // The value as one encoded path segment.
            val segment = "http://h/".toHttpUrl().newBuilder().addPathSegment(value).build().encodedPath.substring(1)
            path = path.replace("{$name}", segment)
        }
        val urlBuilder = absolute(path).toHttpUrl().newBuilder()
        addQuery(urlBuilder)
        var body = buildBody()
        val scheduler = progressScheduler
        val consumer = progressConsumer
        if (body != null && scheduler != null && consumer != null) {
            body = ProgressRequestBody(body, scheduler, consumer)
        }
        return Request.Builder().url(urlBuilder.build()).headers(headers.build()).method(method, body).build()
    }

    private fun absolute(path: String): String {
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        val domain = Url.baseUrl
        return when {
            path.startsWith("/") && domain.endsWith("/") -> domain + path.substring(1)
            path.startsWith("/") || domain.endsWith("/") -> domain + path
            else -> "$domain/$path"
        }
    }

    /** Sends the request when subscribed and emits what parser makes of the response. */
    fun <T : Any> asParser(parser: Parser<T>): Observable<T> {
        val observable = Observable.create<T> { emitter ->
            val request = buildRequest()
            RxHttpPlugins.log("${request.method} ${request.url}")
            val call = RxHttpPlugins.client.newCall(request)
            emitter.setCancellable { call.cancel() }
            call.execute().use { response ->
                RxHttpPlugins.log("${response.code} ${request.method} ${request.url}")
                emitter.onNext(parser.onParse(response))
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
        return progressScheduler?.let { observable.observeOn(it) } ?: observable
    }

    /** The body read as JSON into clazz. */
    fun <T : Any> asClass(clazz: Class<T>): Observable<T> = asParser(object : Parser<T> {
        override fun onParse(response: okhttp3.Response): T = Converter.convertTo(response, clazz)
    })

    inline fun <reified T : Any> asClass(): Observable<T> = asClass(T::class.java)

    /** {code, msg, data} read by the app's ResponseParser; emits data. */
    fun <T : Any> asResponse(clazz: Class<T>): Observable<T> = asParser(ResponseParser<T>(clazz))

    inline fun <reified T : Any> asResponse(): Observable<T> = asResponse(T::class.java)

    /** {code, msg, data: [...]} read by the app's ResponseParser; emits data as a list. */
    fun <T : Any> asResponseList(clazz: Class<T>): Observable<MutableList<T>> =
        asParser(ResponseParser<MutableList<T>>(TypeToken.getParameterized(List::class.java, clazz).type))

    /** {code, msg, total, rows: [...]} read by the app's ResponseListParser; emits rows. */
    fun <T : Any> asPagingResponseList(clazz: Class<T>): Observable<MutableList<T>> =
        asParser(ResponseListParser<MutableList<T>>(TypeToken.getParameterized(List::class.java, clazz).type))

    /**
     * Writes the body to destPath (its folder is made) and emits destPath. Progress goes to progressConsumer on
     * scheduler each time the percentage changes, and once at the end.
     */
    fun asDownload(destPath: String, scheduler: Scheduler, progressConsumer: Consumer<Progress>): Observable<String> =
        asParser(object : Parser<String> {
            override fun onParse(response: okhttp3.Response): String {
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code} ${response.message} for ${response.request.method} ${response.request.url}")
                }
                val body = response.body ?: throw IOException("No body for ${response.request.url}")
                val total = body.contentLength()
                val file = File(destPath)
                file.parentFile?.mkdirs()
                var current = 0L
                var lastPercent = -1
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            current += n
                            val percent = if (total > 0) (current * 100 / total).toInt() else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                val p = Progress(percent, current, total)
                                scheduler.scheduleDirect { progressConsumer.accept(p) }
                            }
                        }
                    }
                }
                if (lastPercent != 100) {
                    val p = Progress(100, current, if (total > 0) total else current)
                    scheduler.scheduleDirect { progressConsumer.accept(p) }
                }
                return destPath
            }
        })
}
