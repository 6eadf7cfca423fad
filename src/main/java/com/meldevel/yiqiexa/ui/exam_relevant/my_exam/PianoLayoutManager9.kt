package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Returning false stops this list from scrolling vertically by drag or fling.
 */
class PianoLayoutManager9(context: Context?) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
