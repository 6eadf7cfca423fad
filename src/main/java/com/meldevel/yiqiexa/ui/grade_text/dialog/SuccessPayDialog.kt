/*
 * Shows a bottom-anchored sheet after payment, with the given price and two buttons. Each button
 * dismisses the sheet, may open another screen, and then finishes the host activity. Every
 * dismissal, whether from a button or otherwise, posts a "refresh_exam_sign_up" event so that
 * listeners can reload sign-up data.
 */
package com.meldevel.yiqiexa.ui.grade_text.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.exam_relevant.my_exam.MyExamActivity
import com.meldevel.yiqiexa.ui.mine.my_order.MyOrderActivity

class SuccessPayDialog(activity: Activity, price: String, type: Int) :
    Dialog(activity, R.style.PublicDialog) {

    private val tvOrder: TextView
    private val tvExam: TextView
    private val tvPrice: TextView

    init {

        setContentView(R.layout.dialog_pay_registration)
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        val attributes = window.attributes
        attributes.windowAnimations = R.style.PopUpBottomAnimation
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The sheet fills the screen width and takes 65% of its height, so a 1920-pixel screen
        // gives 1248 pixels.
        attributes.height = (context.resources.displayMetrics.heightPixels * 0.65).toInt()
        window.attributes = attributes

        tvOrder = findViewById(R.id.tv_order)
        tvExam = findViewById(R.id.tv_exam)
        tvPrice = findViewById(R.id.tv_price)

        tvPrice.text = price

        tvOrder.setOnClickListener {
            this.dismiss()
            // The order list opens only when type is 0; for any other type this button just closes
            // the dialog and the activity.
            if (type == 0) {
                context.startActivity(Intent(context, MyOrderActivity::class.java))
            }
            activity.finish()
        }

        tvExam.setOnClickListener {
            this.dismiss()
            context.startActivity(Intent(context, MyExamActivity::class.java))
            activity.finish()
        }

    }

    override fun dismiss() {
        super.dismiss()
        LiveEventBus.get<String>("refresh_exam_sign_up").post("refresh_exam_sign_up")
    }
}
