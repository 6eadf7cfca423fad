/*
 * Shows a bottom sheet after registration, with two buttons that each dismiss it, open either the
 * order list or the exam list, and then finish the host activity. Unlike the payment sheet, it
 * shows no price and always opens the order screen. Each dismissal posts the
 * "refresh_exam_sign_up" event.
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

/**
 * 报名成功
 */
class SuccessfulRegistrationDialog(activity: Activity) :
    Dialog(activity, R.style.PublicDialog) {

    private val tvOrder: TextView
    private val tvExam: TextView

    init {

        setContentView(R.layout.dialog_successful_registration)
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        val attributes = window.attributes
        attributes.windowAnimations = R.style.PopUpBottomAnimation
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = (context.resources.displayMetrics.heightPixels * 0.65).toInt()
        window.attributes = attributes

        tvOrder = findViewById(R.id.tv_order)
        tvExam = findViewById(R.id.tv_exam)

        tvOrder.setOnClickListener {
            this.dismiss()
            // The next screen is started before finish, so the host closes behind it.
            context.startActivity(Intent(context, MyOrderActivity::class.java))
            activity.finish()
        }

        tvExam.setOnClickListener {
            this.dismiss()
            context.startActivity(Intent(context, MyExamActivity::class.java))
            activity.finish()
        }

    }

    override fun dismiss() {
        // The event is posted from dismiss itself, so it fires for button presses and for any
        // other dismissal.
        super.dismiss()
        LiveEventBus.get<String>("refresh_exam_sign_up").post("refresh_exam_sign_up")
    }

}
