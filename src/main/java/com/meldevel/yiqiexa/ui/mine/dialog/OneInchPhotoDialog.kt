/*
 * A centred dialog that shows a photo in ivInch through GlideUtils, with a close icon and a
 * re-upload button whose action the caller supplies.
 */
package com.meldevel.yiqiexa.ui.mine.dialog

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.meldevel.pedestal_library.utlie.GlideUtils
import com.meldevel.yiqiexa.R

/**
 *    Desc:一寸照片dialog
 */
class OneInchPhotoDialog(mContext: Context) : Dialog(mContext, R.style.PublicDialog) {
    lateinit var ivClose: ImageView
    lateinit var ivInch: ImageView
    lateinit var tvReUpload: TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_one_inch_photo, null, false))
        val dialogWindow = window!!
        // Width is 80% of the screen, e.g. 864 px on a 1080 px wide display, while height follows
        // the layout content.
        dialogWindow.attributes = dialogWindow.attributes.also { attr ->
            attr.width = (mContext.resources.displayMetrics.widthPixels * 0.80).toInt()
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attr.gravity = Gravity.CENTER
        }
        ivClose = findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
        ivInch = findViewById(R.id.iv_inch)
        tvReUpload = findViewById(R.id.tv_re_upload)
    }

    /**
     * Both overloads draw into ivInch through GlideUtils.display; one takes a String, the other a
     * Uri.
     */
    fun setOneInchData(url: String) {
        GlideUtils.display(context, url, ivInch)
    }

    fun setOneInchData(url: Uri) {
        GlideUtils.display(context, url, ivInch)
    }


    /**
     * The re-upload button has no default action, and the dialog stays open unless the listener
     * calls dismiss.
     */
    fun setReUpload(listener: View.OnClickListener) {
        tvReUpload.setOnClickListener(listener)
    }

}
