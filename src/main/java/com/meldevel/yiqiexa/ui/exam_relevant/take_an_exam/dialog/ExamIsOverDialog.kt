/*
 * Shows a centered exam-over notice sized to 75% of screen width and 25% of its height, e.g. 810
 * by 480 pixels on a 1080 by 1920 screen. Outside touches do not dismiss it, and its confirm
 * button does nothing until setSureOnClick sets a listener.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.yiqiexa.R

/*
    考试已结束弹窗
*/
class ExamIsOverDialog(context: Context): Dialog(context, R.style.PublicDialog) {
    private lateinit var tvSure: TextView

    init {
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_exam_is_over, null, false)
        setContentView(view)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.25).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvSure = findViewById(R.id.tv_sure)

    }

    /**
     * The listener replaces any earlier one. Closing the dialog from this button is left to it.
     */
    fun setSureOnClick(listener: View.OnClickListener){
        tvSure.setOnClickListener(listener)
    }
}
