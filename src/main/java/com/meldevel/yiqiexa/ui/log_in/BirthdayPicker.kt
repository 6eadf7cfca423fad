/*
 * Builds a picker dialog limited to the span from 1970 to now, styled by dialog_select_birthday,
 * and sizes it as a bottom sheet. The caller gets the built view back and decides when to show it;
 * confirming passes the date through getTime to onPick.
 */
package com.meldevel.yiqiexa.ui.log_in

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.picker_view.builder.TimePickerBuilder
import com.example.picker_view.view.TimePickerView
import com.meldevel.yiqiexa.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 生日: the birthday picker of WriteInfoActivity and UserInfoActivity. onPick gets the chosen date
 * as text before the picker closes.
 */
fun birthdayPicker(activity: Activity, onPick: (String) -> Unit): TimePickerView {
    val startDate = Calendar.getInstance()
    // Calendar months are zero-based, so this is 1 January 1970. The range ends now, and the
    // picker opens at today.
    startDate.set(1970, 0, 1)

    val endDate = Calendar.getInstance()

    // Declared before assignment so that the listeners can refer to the picker; they only run
    // after build has returned and the variable is set.
    lateinit var timePickerView: TimePickerView
    timePickerView =
        TimePickerBuilder(activity) { date, _ ->
            onPick(getTime(date))
            // Dismissed only after onPick has returned.
            timePickerView.dismiss()
        }.setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.dialog_select_birthday) { v ->
                val ivClose = v.findViewById<ImageView>(R.id.iv_close)
                // returnData delivers the current selection to the callback passed to
                // TimePickerBuilder, which hands on the birthday and dismisses.
                v.findViewById<TextView>(R.id.tv_determine).setOnClickListener { timePickerView.returnData() }
                // Closing dismisses without calling onPick, so the caller's field keeps its old
                // value.
                ivClose.setOnClickListener { timePickerView.dismiss() }
            }
            .setContentTextSize(18)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .isCyclic(false)
            .setDate(endDate)
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2f)
            .isCenterLabel(true)
            .setBgColor(0xEDEDED)
            .isDialog(true)
            .build()
    val mDialog = timePickerView.dialog
    // The picker takes 45% of the screen height, pinned to the bottom. For example, a 2400 px
    // screen gives 1080 px.
    val params = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        (activity.resources.displayMetrics.heightPixels * 0.45).toInt(),
        Gravity.BOTTOM
    )

    // Set after build, so it replaces the container's layout params with the 45% bottom-anchored
    // size.
    timePickerView.dialogContainerLayout.layoutParams = params

    val dialogWindow = mDialog.window
    // The window sits at the bottom and uses picker_view_slide_anim when it shows and hides.
    dialogWindow?.apply {
        setWindowAnimations(R.style.picker_view_slide_anim)
        setGravity(Gravity.BOTTOM)
    }
    return timePickerView
}

private fun getTime(date: Date): String { //可根据需要自行截取数据显示
    // The result is a zero-padded year-month-day.
    val format = SimpleDateFormat("yyyy-MM-dd")
    // For example, 5 March 2001 gives "2001-03-05"; the default locale and time zone are used.
    return format.format(date)
}
