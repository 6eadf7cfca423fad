// Stands in for the picker module's com.example.picker_view.listener.CustomListener (the module is served by no
// registry reached here): given the picker's custom layout once it is inflated, to wire its buttons.
package com.example.picker_view.listener

import android.view.View

fun interface CustomListener {
    fun customLayout(v: View)
}
