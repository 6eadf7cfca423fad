// Stands in for the picker module's com.example.wheelview.listener.OnItemSelectedListener (the module is served by
// no registry reached here): told the index a WheelView settles on after the user turns it.
package com.example.wheelview.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
