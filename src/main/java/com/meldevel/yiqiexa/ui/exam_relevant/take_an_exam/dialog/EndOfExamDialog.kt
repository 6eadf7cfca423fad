/*
 * Builds a centered end-of-exam dialog sized to 75% of screen width and 28% of its height, e.g.
 * 810 by 537 pixels on a 1080 by 1920 screen. Outside touches do not close it, and its single
 * button does nothing until setButtonOnClick supplies a listener.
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
    考试结束弹窗
*/
class EndOfExamDialog(context: Context): Dialog(context, R.style.PublicDialog) {

    private lateinit var tvBut: TextView

    init {
        setCanceledOnTouchOutside(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_end_of_exam, null, false)
        setContentView(view)
        val window = window
        val layoutParams = window!!.attributes
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.28).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvBut = findViewById(R.id.tv_but)

    }

    /**
     * The given listener replaces any earlier one. The dialog does not dismiss itself from this
     * button, so that is left to the listener.
     */
    fun setButtonOnClick(listener: View.OnClickListener) {
        tvBut.setOnClickListener(listener)
    }
}
