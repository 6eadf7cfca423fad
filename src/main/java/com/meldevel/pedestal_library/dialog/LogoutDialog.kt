/*
 * Presents a centered logout confirmation whose texts come entirely from the dialog_log_out
 * layout. The cancel view dismisses it, and the confirm action is attached later through
 * setSureOnClick.
 */
package com.meldevel.pedestal_library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.pedestal_library.R

/**
 * 登出
 *
 *
 */
class LogoutDialog constructor(
    context: Context
) : Dialog(context, R.style.PublicDialog) {
    private var tvCancel: TextView
    private var tvSure: TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_log_out, null, false))
        window!!.let {
            val attr = it.attributes
            attr.width = (context.resources.displayMetrics.widthPixels * 0.80).toInt() //设置dialog宽度为屏幕的80%
            // This window is a little shorter than CommonDialog's: on a 1920 px tall screen it is
            // 480 px high.
            attr.height =
                (context.resources.displayMetrics.heightPixels * 0.25).toInt() //设置dialog高度为屏幕的25%
            attr.gravity = Gravity.CENTER
            it.attributes = attr
        }

        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Replaces any earlier listener; the dialog does not close by itself when the confirm view is
     * tapped.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }
}
