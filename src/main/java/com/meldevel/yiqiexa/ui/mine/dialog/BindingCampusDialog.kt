/*
 * A code-entry dialog whose window is centred and sized from the screen's display metrics when it
 * is built. Cancel dismisses it. The confirm action is left to the caller, who registers it with
 * setSureOnClick and reads the entered text with getRedemptionCode. Because dismiss clears the
 * field, the caller's listener must read the code before dismissing.
 */
package com.meldevel.yiqiexa.ui.mine.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meldevel.yiqiexa.R

class BindingCampusDialog(context: Context) : Dialog(context, R.style.PublicDialog) {

    private lateinit var edCode: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView

    init {
        setCanceledOnTouchOutside(true)
        //弹出界面
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_binding_campus, null, false)
        setContentView(view)

        //获得window窗口的属性
        val window = window
        //设置窗口宽度为屏幕的3/4，高度为屏幕的1/4，居中显示
        val params = window!!.attributes
        // Worked example for a 1080 by 2340 pixel screen: width 1080 × 0.75 = 810 and height 2340
        // × 0.25 = 585. toInt truncates any fraction.
        val width = context.resources.displayMetrics.widthPixels * 0.75
        params.width = width.toInt()
        val height = context.resources.displayMetrics.heightPixels * 0.25
        params.height = height.toInt()
        params.gravity = Gravity.CENTER
        window.attributes = params
        edCode = findViewById(R.id.ed_code)
        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)



        tvCancel.setOnClickListener {
            this.dismiss()
        }

    }

    fun getRedemptionCode(): String {
        return edCode.text.toString()
    }

    /**
     * Replaces any earlier confirm listener, since a view holds one click listener.
     */
    fun setSureOnClick(listener: View.OnClickListener) {
        tvSure.setOnClickListener(listener)
    }

    override fun dismiss() {
        // Clearing here covers every dismiss path that goes through this override, including the
        // cancel button, so the next show starts empty.
        edCode.text.clear()
        super.dismiss()
    }

}
