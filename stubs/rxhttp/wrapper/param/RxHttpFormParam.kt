// Stands in for RxHttp's generated rxhttp.wrapper.param.RxHttpFormParam (the library is served by no registry
// reached here): a form request (postForm, putForm, deleteForm), url-encoded, or multipart once a part is added.
package rxhttp.wrapper.param

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.net.URLConnection
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import rxhttp.wrapper.entity.Progress

class RxHttpFormParam internal constructor(url: String, method: String) : RxHttp<RxHttpFormParam>(url, method) {
    private val fields = ArrayList<Pair<String, Any?>>()
    private val parts = ArrayList<MultipartBody.Part>()

    fun add(key: String, value: Any?): RxHttpFormParam {
        fields.add(key to value)
        return this
    }

    /** The content at uri as the file part key, named and typed as the content resolver tells. */
    fun addPart(context: Context, key: String, uri: Uri): RxHttpFormParam {
        val resolver = context.applicationContext.contentResolver
        var name: String? = null
        var size = -1L
        if (uri.scheme == "file") {
            val file = File(uri.path!!)
            name = file.name
            size = file.length()
        } else {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    name = it.getString(0)
                    if (!it.isNull(1)) size = it.getLong(1)
                }
            }
        }
        val fileName = name ?: uri.lastPathSegment ?: "file"
        val type = (resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(fileName))?.toMediaTypeOrNull()
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = type
            override fun contentLength(): Long = size
            override fun writeTo(sink: BufferedSink) {
                resolver.openInputStream(uri)!!.source().use { sink.writeAll(it) }
            }
        }
        parts.add(MultipartBody.Part.createFormData(key, fileName, body))
        return this
    }

    /** Reports the progress of sending the body to progressConsumer on scheduler; the result is observed there too. */
    fun upload(scheduler: Scheduler, progressConsumer: Consumer<Progress>): RxHttpFormParam {
        progressScheduler = scheduler
        this.progressConsumer = progressConsumer
        return this
    }

    override fun buildBody(): RequestBody {
        if (parts.isEmpty()) {
            val form = FormBody.Builder()
            for ((key, value) in fields) form.add(key, value?.toString() ?: "")
            return form.build()
        }
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in fields) multipart.addFormDataPart(key, value?.toString() ?: "")
        for (part in parts) multipart.addPart(part)
        return multipart.build()
    }
}
