/*
 * Shows a centered confirmation dialog that closes on cancel or an outside tap. The confirm action
 * comes from the caller through setSureOnClick and does nothing until it is set.
 */
package com.meldevel.yiqiexa.ui.grade_text.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.yiqiexa.R

class WarnDialog(context : Context): Dialog(context, R.style.PublicDialog) {
    private lateinit var tvCancel:TextView
    private lateinit var tvSure:TextView
    init {
        setCanceledOnTouchOutside(true)
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_warn, null, false)
        )

        val window = window
        val lp = window!!.attributes

        // This gives three quarters of the screen width and a quarter of its height, so 1080×1920
        // becomes 810×480.
        lp.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        lp.height = (context.resources.displayMetrics.heightPixels * 0.25).toInt()

        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        window.attributes = lp

        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)
        tvCancel.setOnClickListener {
            this.dismiss()
        }
    }
    /**
     * The listener replaces any earlier one and must dismiss the dialog itself, because nothing
     * here closes it on confirm.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }
}
