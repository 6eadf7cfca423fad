// Stands in for Tencent TBS's com.tencent.smtt.sdk.TbsReaderView (tbssdk 44286 is served, but its TbsReaderView
// constructor throws IllegalAccessError "Current SDK not support TbsReaderView." on every host). A plain document
// view: a PDF is drawn page by page with Android's PdfRenderer, a text file is shown as text, and any other
// document the reader takes (doc, docx, xls, xlsx, ppt, pptx, epub), or a PDF that can't be drawn here, is shown
// by its name and size.
package com.tencent.smtt.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File

/**
 * callback is never called here, and preOpen ignores download and answers from the extension
 * alone, while TBS also checks that its reader plugin is ready.
 */
class TbsReaderView(context: Context, callback: ReaderCallback) : FrameLayout(context.applicationContext) {

    interface ReaderCallback {
        fun onCallBackAction(actionType: Int?, args: Any?, result: Any?)
    }

    private val pages = ArrayList<Bitmap>()

    /** Whether a file with extension ext (no dot) can be opened. */
    fun preOpen(ext: String, download: Boolean): Boolean =
        ext.lowercase() in setOf("pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub")

    /** Shows the file at bundle's "filePath". */
    fun openFile(bundle: Bundle) {
        // Only filePath is read, and a missing one throws NullPointerException here; the tempPath
        // key that TBS requires is ignored.
        val file = File(bundle.getString("filePath")!!)
        removeAllViews()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(content)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        when (file.extension.lowercase()) {
            "pdf" -> if (!drawPdf(file, content)) content.addView(text(describe(file)))
            "txt" -> content.addView(text(file.readText()))
            else -> content.addView(text(describe(file)))
        }
    }

    /** Adds each page of the PDF as a picture as wide as the screen; false when the PDF can't be drawn here. */
    private fun drawPdf(file: File, content: LinearLayout): Boolean {
        try {
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                val width = resources.displayMetrics.widthPixels
                for (i in 0 until renderer.pageCount) {
                    renderer.openPage(i).use { page ->
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        pages.add(bitmap)
                        val image = ImageView(context)
                        image.adjustViewBounds = true
                        image.setImageBitmap(bitmap)
                        content.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }
                }
            }
            return true
        } catch (e: Exception) {
            return false
        } catch (e: LinkageError) {
            // No native PDF renderer in this runtime.
            return false
        }
    }

    private fun describe(file: File) = file.name + "\n" + String.format("%.1f KB", file.length() / 1024.0)

    private fun text(s: String) = TextView(context).apply {
        text = s
        setTextColor(Color.BLACK)
        setPadding(32, 32, 32, 32)
    }

    /** Lets go of the drawn pages. */
    fun onStop() {
        removeAllViews()
        pages.forEach { it.recycle() }
        pages.clear()
    }
}
