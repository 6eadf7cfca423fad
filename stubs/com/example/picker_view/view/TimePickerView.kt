// Stands in for the picker module's com.example.picker_view.view.TimePickerView (the module is served by no
// registry reached here): a date picker in a dialog. The builder's layout is inflated into the dialog's container;
// its wheels are the WheelViews @id/year, month, day, hour, min, second inside @id/timepicker where the layout has
// them, else they are made and added there (or at the end of the layout). The wheels keep to the builder's range
// (months and days follow the chosen year and month), and returnData() hands the chosen date to the
// OnTimeSelectListener.
package com.example.picker_view.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.picker_view.adapter.ArrayWheelAdapter
import com.example.picker_view.builder.TimePickerBuilder
import com.example.wheelview.view.WheelView
import java.util.Calendar
import java.util.Date

class TimePickerView(private val options: TimePickerBuilder) {
    private companion object {
        val calendarFields = intArrayOf(
            Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
        )
    }

    private val context = options.context
    val dialogContainerLayout: ViewGroup
    val dialog: Dialog

    private val start: Calendar = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }
    private val end: Calendar = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }

    /** Per field (year, month, day, hour, minute, second): its wheel, or null where setType leaves it out. */
    private val wheels = arrayOfNulls<WheelView>(6)

    /** Per field: the values its wheel offers now, in order. */
    private val values = Array(6) { IntArray(0) }

    /** The date shown, kept up to date as the wheels turn. */
    private val selected = Calendar.getInstance()

    init {
        val root = FrameLayout(context)
        dialogContainerLayout = FrameLayout(context)
        root.addView(
            dialogContainerLayout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        val layout = LayoutInflater.from(context).inflate(options.layoutRes, dialogContainerLayout)
        options.customListener?.customLayout(layout)

        val wheelBox = find<LinearLayout>(layout, "timepicker") ?: LinearLayout(context).also { box ->
            (dialogContainerLayout.getChildAt(0) as ViewGroup).addView(
                box, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        wheelBox.orientation = LinearLayout.HORIZONTAL
        wheelBox.setBackgroundColor(options.bgColor)
        val ids = arrayOf("year", "month", "day", "hour", "min", "second")
        for (field in 0 until 6) {
            var wheel = find<WheelView>(wheelBox, ids[field])
            if (!options.type[field]) {
                wheel?.visibility = View.GONE
                continue
            }
            if (wheel == null) {
                wheel = WheelView(context)
                wheelBox.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            wheel.setTextSize(options.textSize.toFloat())
            wheel.setCyclic(options.cyclic)
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier)
            wheel.setLabel(options.labels[field])
            wheel.isCenterLabel(options.centerLabel)
            wheel.setOnItemSelectedListener { index ->
                set(field, values[field][index])
                refresh()
            }
            wheels[field] = wheel
        }

        val initial = options.date ?: Calendar.getInstance()
        selected.timeInMillis = initial.timeInMillis.coerceIn(start.timeInMillis, end.timeInMillis)
        refresh()

        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun <V : View> find(parent: View, name: String): V? {
        val id = context.resources.getIdentifier(name, "id", context.packageName)
        return if (id == 0) null else parent.findViewById(id)
    }

    /** The value of field as the wheel shows it (months from 1). */
    private fun get(c: Calendar, field: Int): Int = c.get(calendarFields[field]) + if (field == 1) 1 else 0

    private fun set(field: Int, value: Int) {
        if (field == 2) {
            selected.set(Calendar.DAY_OF_MONTH, value)
            return
        }
        // A day that the new month lacks becomes its last day.
        val day = selected.get(Calendar.DAY_OF_MONTH)
        selected.set(Calendar.DAY_OF_MONTH, 1)
        selected.set(calendarFields[field], value - if (field == 1) 1 else 0)
        selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
    }

    /** Rebuilds each wheel's values for the date selected, within the range, and points it at that date. */
    private fun refresh() {
        if (selected.before(start)) selected.timeInMillis = start.timeInMillis
        if (selected.after(end)) selected.timeInMillis = end.timeInMillis
        var atStart = true
        var atEnd = true
        for (field in 0 until 6) {
            val min = if (atStart) get(start, field) else if (field == 1 || field == 2) 1 else 0
            val max = if (atEnd) get(end, field) else when (field) {
                1 -> 12
                2 -> selected.getActualMaximum(Calendar.DAY_OF_MONTH)
                3 -> 23
                else -> 59
            }
            val value = get(selected, field)
            atStart = atStart && value == min
            atEnd = atEnd && value == max
            values[field] = IntArray(max - min + 1) { min + it }
            val wheel = wheels[field] ?: continue
            wheel.setAdapter(ArrayWheelAdapter(values[field].map { if (field == 0) "$it" else String.format("%02d", it) }))
            wheel.currentItem = value - min
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /** Hands the date the wheels show to the OnTimeSelectListener. */
    fun returnData() {
        options.timeSelectListener.onTimeSelect(Date(selected.timeInMillis), null)
    }
}
