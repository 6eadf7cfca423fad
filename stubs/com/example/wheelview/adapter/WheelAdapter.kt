// Stands in for the picker module's wheel adapter interface (com.example.wheelview.adapter.WheelAdapter; the
// module is served by no registry reached here): the items a WheelView shows.
package com.example.wheelview.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T
}
