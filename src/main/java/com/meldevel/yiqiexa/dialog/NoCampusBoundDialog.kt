/*
 * Shows a centered dialog whose single button opens UserInfoActivity and then closes the dialog;
 * tapping outside also closes it.
 */
package com.meldevel.yiqiexa.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import com.meldevel.yiqiexa.R
import com.meldevel.yiqiexa.ui.mine.user_info.UserInfoActivity

class NoCampusBoundDialog(context: Context) : Dialog(context, R.style.PublicDialog) {


    private lateinit var tvBut:TextView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_no_campus_bound,null,false))
        val window = window!!
        val layoutParams = window.attributes
        // Sized to 80% of screen width and 25% of height, so 1080x1920 gives 864 by 480 pixels.
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.25).toInt()
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams

        tvBut = findViewById(R.id.tv_but)
        tvBut.setOnClickListener {
            this.context.startActivity(Intent(this.context,UserInfoActivity::class.java))
            // Dismissal happens after the start request, so the dialog closes once the activity
            // launch has been requested.
            dismiss()
        }

    }
}
