// Part of the RxHttp stand-in (the library is served by no registry reached here): wraps a request body and
// reports how much of it has been written to progressConsumer on scheduler, each time the percentage changes.
package rxhttp.wrapper.param

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import rxhttp.wrapper.entity.Progress

internal class ProgressRequestBody(
    private val delegate: RequestBody,
    private val scheduler: Scheduler,
    private val progressConsumer: Consumer<Progress>
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var current = 0L
        var lastPercent = -1
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                current += byteCount
                val percent = if (total > 0) (current * 100 / total).toInt() else 0
                if (percent != lastPercent) {
                    lastPercent = percent
                    val p = Progress(percent, current, total)
                    scheduler.scheduleDirect { progressConsumer.accept(p) }
                }
            }
        }.buffer()
        delegate.writeTo(counting)
        counting.flush()
    }
}
