/*
 * A confirmation dialog for cancelling an account. It shows the given phone number and is sized
 * and centred from the screen's display metrics, like the other dialogs here. Its views are found
 * lazily. The cancel view dismisses the dialog, while the logout action comes from the caller
 * through setOnClickListener.
 */
package com.meldevel.yiqiexa.ui.mine.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldevel.yiqiexa.R

class CancelAccountDialog(context: Context,phone : String) : Dialog(context, R.style.PublicDialog) {

    /**
     * A lazy lookup runs on first access. That first access happens below, after setContentView,
     * so the views exist by then.
     */
    private val tvPhone by lazy { findViewById<TextView>(R.id.tv_phone) }
    private val tvLogout by lazy { findViewById<TextView>(R.id.tv_logout) }
    private val tvCancel by lazy { findViewById<TextView>(R.id.tv_cancel) }

    init {
        setCanceledOnTouchOutside(true)
        //弹出界面
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_cancel_account, null, false)
        setContentView(view)

        //获得window窗口的属性
        val window = window
        //设置窗口宽度为屏幕的3/4，高度为屏幕的1/4，居中显示
        val params = window!!.attributes
        val width = context.resources.displayMetrics.widthPixels * 0.75
        params.width = width.toInt()
        val height = context.resources.displayMetrics.heightPixels * 0.25
        params.height = height.toInt()
        params.gravity = Gravity.CENTER
        window.attributes = params

        // The phone argument is placed unchanged after the fixed prefix text.
        tvPhone.text = "确认注销：$phone"

        tvCancel.setOnClickListener {
            this.dismiss()
        }

    }

    /**
     * This sets the listener only on the logout view, not on the dialog. Whether the dialog is
     * dismissed afterwards is up to the listener.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        tvLogout.setOnClickListener(listener)
    }


}
