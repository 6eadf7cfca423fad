/*
 * A centred confirm/cancel dialog whose cancel button closes it, while the caller supplies the
 * confirm action through setSureOnClick.
 */
package com.meldevel.yiqiexa.ui.mine.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.yiqiexa.R

/**
 *    Desc:证书未申请dialog
 */
class NoCertificateYetDialog(mContext: Context) : Dialog(mContext, R.style.PublicDialog) {
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_no_certificate_tet, null, false))
        val dialogWindow = window!!
        // Sized from the screen, e.g. a 1080x2340 pixel display gives an 810x585 dialog.
        dialogWindow.attributes = dialogWindow.attributes.also { attr ->
            attr.width = (mContext.resources.displayMetrics.widthPixels * 0.75).toInt()
            attr.height = (mContext.resources.displayMetrics.heightPixels * 0.25).toInt()
            attr.gravity = Gravity.CENTER
        }
        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Until this is called the confirm button does nothing, and the given listener must call
     * dismiss itself if the dialog should close.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }

}
