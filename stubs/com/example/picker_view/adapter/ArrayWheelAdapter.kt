// Stands in for the picker module's com.example.picker_view.adapter.ArrayWheelAdapter (the module is served by no
// registry reached here): a WheelView's items from a list, read as it is at each draw.
package com.example.picker_view.adapter

import com.example.wheelview.adapter.WheelAdapter

class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): T = items[index]
}
