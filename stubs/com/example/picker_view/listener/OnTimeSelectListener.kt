// Stands in for the picker module's com.example.picker_view.listener.OnTimeSelectListener (the module is served by
// no registry reached here): told the date chosen in a TimePickerView when returnData() is called.
package com.example.picker_view.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
