/*
 * Builds a fixed-size, centred dialog from a layout and fills its tv_content with HTML; a subclass
 * supplies only onSureClick, which a tap on tv_sure calls. Every layout passed in must contain
 * both ids, or the init block throws.
 */
package com.meldevel.yiqiexa.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.meldevel.yiqiexa.R

/**
 * A guide text from the server, shown as HTML, with a confirm button: the body of
 * GradingProcessDialog and CommitmentDialog, which differ in their layout's words and in how the
 * caller listens to the button.
 */
abstract class GuideTextDialog(context: Context, layout: Int, content: String) : Dialog(context, R.style.PublicDialog) {

    protected abstract fun onSureClick()

    init {
        // Outside taps are ignored; the back key still cancels.
        setCanceledOnTouchOutside(false)
        setContentView(LayoutInflater.from(context).inflate(layout, null, false))
        val window = window!!
        val layoutParams = window.attributes
        // The dialog is 80% of the screen's width and 60% of its height, e.g. a 1080×2340 pixel
        // screen gives 864×1404.
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.6).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        findViewById<TextView>(R.id.tv_content).text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // onSureClick runs only on a tap, after subclass construction has finished, so the
        // subclass's fields are set by then.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { onSureClick() }
    }
}
