// Stands in for the picker module's com.example.picker_view.builder.TimePickerBuilder (the module is served by no
// registry reached here): collects a date picker's options; build() makes the TimePickerView.
package com.example.picker_view.builder

import android.content.Context
import com.example.picker_view.listener.CustomListener
import com.example.picker_view.listener.OnTimeSelectListener
import com.example.picker_view.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(internal val context: Context, internal val timeSelectListener: OnTimeSelectListener) {
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var date: Calendar? = null
    internal var layoutRes = 0
    internal var customListener: CustomListener? = null
    internal var textSize = 18
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    internal var cyclic = false
    internal var lineSpacingMultiplier = 1.6f
    internal var centerLabel = true
    internal var bgColor = 0xFFFFFFFF.toInt()

    /** The first and last days that can be chosen. */
    fun setRangDate(startDate: Calendar, endDate: Calendar): TimePickerBuilder {
        this.startDate = startDate
        this.endDate = endDate
        return this
    }

    /** The picker's layout (holding a LinearLayout @id/timepicker for the wheels, or they are added at its end). */
    fun setLayoutRes(res: Int, customListener: CustomListener): TimePickerBuilder {
        layoutRes = res
        this.customListener = customListener
        return this
    }

    /** In sp. */
    fun setContentTextSize(textSize: Int): TimePickerBuilder {
        this.textSize = textSize
        return this
    }

    /** Which of year, month, day, hour, minute, second have a wheel. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String): TimePickerBuilder {
        labels = arrayOf(year, month, day, hours, mins, seconds)
        return this
    }

    fun isCyclic(cyclic: Boolean): TimePickerBuilder {
        this.cyclic = cyclic
        return this
    }

    /** The date the wheels show first. */
    fun setDate(date: Calendar): TimePickerBuilder {
        this.date = date
        return this
    }

    fun setLineSpacingMultiplier(multiplier: Float): TimePickerBuilder {
        lineSpacingMultiplier = multiplier
        return this
    }

    fun isCenterLabel(centerLabel: Boolean): TimePickerBuilder {
        this.centerLabel = centerLabel
        return this
    }

    /** Behind the wheels. */
    fun setBgColor(color: Int): TimePickerBuilder {
        bgColor = color
        return this
    }

    /** The stand-in always shows the picker in a dialog, which is what the app asks for. */
    fun isDialog(dialog: Boolean): TimePickerBuilder = this

    fun build() = TimePickerView(this)
}
