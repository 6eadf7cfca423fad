package com.meldevel.yiqiexa.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.meldevel.yiqiexa.R

/**
 * The grading process guide shown before the exam room opens. content is the guide's HTML text
 * from the server. The sure button does not dismiss; the caller closes the dialog when the next
 * step arrives.
 */
class GradingProcessDialog(context: Context, content: String) : Dialog(context, R.style.PublicDialog) {

    private lateinit var tvContent: TextView
    private lateinit var tvSure: TextView

    private var onSure: (() -> Unit)? = null

    fun setSureOnClick(listener: () -> Unit) {
        this.onSure = listener
    }

    init {
        // Outside taps are ignored; the back key still cancels.
        setCanceledOnTouchOutside(false)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_grading_process, null, false))
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.6).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvContent = findViewById(R.id.tv_content)
        tvContent.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvSure = findViewById(R.id.tv_sure)
        tvSure.setOnClickListener { onSure?.invoke() }
    }
}
