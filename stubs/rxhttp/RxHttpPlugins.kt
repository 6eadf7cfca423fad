// Stands in for RxHttp's rxhttp.RxHttpPlugins (the library is served by no registry reached here): holds the
// OkHttpClient that every request runs on, the debug flag and the per-request param assembly.
package rxhttp

import android.util.Log
import io.reactivex.rxjava3.functions.Function
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp

object RxHttpPlugins {
    private var okClient: OkHttpClient? = null
    private var debug = false
    private var onParamAssembly: Function<RxHttp<*>, RxHttp<*>>? = null

    internal val client: OkHttpClient
        get() = okClient ?: OkHttpClient().also { okClient = it }

    @JvmStatic
    fun init(client: OkHttpClient): RxHttpPlugins {
        okClient = client
        return this
    }

    fun setDebug(debug: Boolean): RxHttpPlugins {
        this.debug = debug
        return this
    }

    /** Runs on every request's param before it is sent, unless the request called setAssemblyEnabled(false). */
    fun setOnParamAssembly(onParamAssembly: Function<RxHttp<*>, RxHttp<*>>): RxHttpPlugins {
        this.onParamAssembly = onParamAssembly
        return this
    }

    internal fun onParamAssembly(param: RxHttp<*>): RxHttp<*> = onParamAssembly?.apply(param) ?: param

    /**
     * Only the request line and the response code reach this log; RxHttp's own debug log also
     * prints headers and bodies.
     */
    internal fun log(message: String) {
        if (debug) Log.d("RxHttp", message)
    }
}
