// Stands in for VideoProcessor's com.hw.videoprocessor.VideoProcessor (the library is served by no registry
// reached here). Re-encoding video is a device codec's work, so this plain stand-in writes the input, as it is,
// to the output path, reporting progress from 0 to exactly 1; the width, height and bitrate asked for are not
// applied.
package com.hw.videoprocessor

import android.content.Context
import android.net.Uri
import com.hw.videoprocessor.util.VideoProgressListener
import java.io.File
import java.io.FileNotFoundException

object VideoProcessor {

    @JvmStatic
    fun processor(context: Context) = Processor(context)

    class Processor(private val context: Context) {
        private var input: Uri? = null
        private var output: String? = null
        private var listener: VideoProgressListener? = null

        fun input(input: Uri): Processor {
            this.input = input
            return this
        }

        fun output(output: String): Processor {
            this.output = output
            return this
        }

        /** Not applied: the output is the input as it is. */
        fun outWidth(width: Int): Processor = this

        /** Not applied. */
        fun outHeight(height: Int): Processor = this

        /** Not applied. */
        fun bitrate(bitrate: Int): Processor = this

        fun progressListener(listener: VideoProgressListener): Processor {
            this.listener = listener
            return this
        }

        /** Blocks until the output is written. */
        fun process() {
            val uri = input!!
            val resolver = context.contentResolver
            val total = if (uri.scheme == "file") File(uri.path!!).length()
            else resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
            val out = File(output!!)
            out.parentFile?.mkdirs()
            var done = 0L
            var lastPercent = -1
            val source = resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
            source.use { input ->
                out.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent
                                listener?.onProgress(percent / 100f)
                            }
                        }
                    }
                }
            }
            listener?.onProgress(1f)
        }
    }
}
