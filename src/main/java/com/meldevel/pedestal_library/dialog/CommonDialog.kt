/*
 * Builds a centered confirm dialog from the dialog_common layout and sizes its window from the
 * screen's pixel size. Constructor texts replace the layout's text only when they are non-empty.
 * The cancel view always dismisses the dialog, and the confirm view does nothing until
 * setSureOnClick supplies a listener.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.pedestal_library.R

/**
 * 通用提示对话框
 *
 *
 */
class CommonDialog constructor(
    context: Context,
    var title: String = "",
    var content: String = "",
    var cancel: String = "",
    var sure: String = ""
) : Dialog(context, R.style.PublicDialog) {

    private val tvTitle: TextView
    private val tvContent: TextView
    private var tvCancel: TextView
    private var tvSure: TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_common, null, false))
        window!!.let {
            val attr = it.attributes
            attr.width = (context.resources.displayMetrics.widthPixels * 0.80).toInt() //设置dialog宽度为屏幕的80%
            // toInt truncates, so on a 1080 x 1920 screen the window is 864 x 537 px.
            attr.height =
                (context.resources.displayMetrics.heightPixels * 0.28).toInt() //设置dialog高度为屏幕的28%
            attr.gravity = Gravity.CENTER
            it.attributes = attr
        }

        // These lookups must come after setContentView, because the dialog searches the content
        // view set above.
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)

        // An empty argument keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title))
            tvTitle.text = title

        if (!TextUtils.isEmpty(content))
            tvContent.text = content

        if (!TextUtils.isEmpty(cancel))
            tvCancel.text = cancel

        if (!TextUtils.isEmpty(sure))
            tvSure.text = sure

        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The listener replaces any earlier one and is not wrapped, so the dialog stays open unless
     * the listener dismisses it.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }
}
