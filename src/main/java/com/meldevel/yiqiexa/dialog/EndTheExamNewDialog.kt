/*
 * Shows a centered confirm-or-cancel dialog with a title and reports the tapped button to an
 * OnExamListener as true for sure and false for cancel. All views are built in init. The click
 * lambdas read onExamListener only when tapped, so setSureOnClick can be called after
 * construction. Neither button dismisses the dialog, so the listener has to do that.
 */
package com.meldevel.yiqiexa.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meldevel.yiqiexa.R

/**
 * An empty cancel hides the cancel button, and an empty sure keeps the layout's own text.
 * errorColor is a color resource id, not a color value.
 */
class EndTheExamNewDialog(
    context: Context,
    title: String,
    cancel: String = "",
    sure: String = "",
    errorColor: Int = R.color.color_ACACAC
) : Dialog(context, R.style.PublicDialog) {

    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView

    /**
     * Stays null until setSureOnClick is called; taps before that do nothing.
     */
    private var onExamListener: OnExamListener? = null

    fun setSureOnClick(listener: OnExamListener) {
        this.onExamListener = listener
    }

    init {

        // Outside taps cannot close it; the back key still follows Dialog's default cancelable
        // setting.
        setCanceledOnTouchOutside(false)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_end_the_exam, null, false))
        val window = window!!
        val layoutParams = window.attributes
        // Size is a fixed share of the screen: a 1080x1920 display gives 810 by 537 pixels (1920 *
        // 0.28 = 537.6, truncated).
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.28).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = title
        tvCancel = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener { onExamListener?.onExamClick(false) }
        tvSure = findViewById(R.id.tv_sure)
        tvSure.setOnClickListener { onExamListener?.onExamClick(true) }
        if (!TextUtils.isEmpty(cancel)) {
            tvCancel.text = cancel
        } else {
            tvCancel.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(sure)) {
            tvSure.text = sure
        }
        // Applied even when the cancel button was hidden above.
        tvCancel.setTextColor(ContextCompat.getColor(context, errorColor))
    }

    fun interface OnExamListener {
        /**
         * 确定对的
         * @param isSure true为确定，false为取消
         */
        fun onExamClick(isSure: Boolean)
    }
}
