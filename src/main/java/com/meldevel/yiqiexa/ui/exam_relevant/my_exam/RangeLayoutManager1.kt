package com.meldevel.yiqiexa.ui.exam_relevant.my_exam

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class RangeLayoutManager1(context: Context?) : LinearLayoutManager(context) {

    /**
     * Returning false stops this list from scrolling vertically by drag or fling.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
