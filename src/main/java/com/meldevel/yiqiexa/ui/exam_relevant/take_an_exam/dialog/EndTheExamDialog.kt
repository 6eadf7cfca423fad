/*
 * Shows a centered confirmation dialog with a title and two buttons, sized to 75% by 28% of the
 * screen. The cancel button always dismisses the dialog. The confirm button acts only after
 * setSureOnClick assigns a listener.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog

import android.content.Context
import android.text.TextUtils
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldevel.yiqiexa.R

/*
    结束考试弹窗
*/
class EndTheExamDialog(context: Context, title: String,
                       cancel: String = "", sure: String = "", errorColor: Int = R.color.color_ACACAC): Dialog(context, R.style.PublicDialog) {

    private lateinit var tvTitle: TextView //标题
    private lateinit var tvCancel: TextView //取消按钮
    private lateinit var tvSure: TextView //确定按钮

    init {
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_end_the_exam, null, false)
        setContentView(view)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.28).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = title
        tvCancel = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvSure = findViewById(R.id.tv_sure)

        // An empty cancel or sure string keeps the button text from the layout, so callers pass
        // text only to override it.
        if (!TextUtils.isEmpty(cancel)) {
            tvCancel.text = cancel
        }
        if (!TextUtils.isEmpty(sure)) {
            tvSure.text = sure
        }
        // errorColor is a color resource id, not a color value, and is resolved through
        // ContextCompat. It applies to the cancel button even when that button keeps its layout
        // text.
        tvCancel.setTextColor(ContextCompat.getColor(context, errorColor))

    }

    /**
     * The dialog does not close itself from this button, so the listener must call dismiss if the
     * dialog should close.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }
}
