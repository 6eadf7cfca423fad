/*
 * Shows a centered dialog that collects a typed code and closes on an outside tap. The caller
 * supplies the confirm action through setSureOnClick and reads the field with getRedemptionCode
 * inside that handler. Every dismissal empties the field, so the code must be read before the
 * dialog is dismissed.
 */
package com.meldevel.yiqiexa.ui.grade_text.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meldevel.yiqiexa.R

class RedemptionCodeDialog(context: Context) : Dialog(context, R.style.PublicDialog) {
    private lateinit var edCode: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_redemption_code, null, false)
        )

        val window = window
        val lp = window!!.attributes

        // The size is a fraction of the screen: on a 1080×1920 display this gives 810×480 pixels.
        lp.width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        lp.height = (context.resources.displayMetrics.heightPixels * 0.25).toInt()

        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        window.attributes = lp

        edCode = findViewById(R.id.ed_code)
        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)

        // Only cancel is wired here, so confirm does nothing until setSureOnClick is called.
        tvCancel.setOnClickListener {
            this.dismiss()
        }

    }

    fun getRedemptionCode(): String {
        return edCode.text.toString()
    }

    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }

    override fun dismiss() {
        // Clearing the field before super.dismiss means a reused instance reopens with an empty
        // field.
        edCode.text.clear()
        super.dismiss()
    }

}
