/*
 * Holds whether a dialog should be visible and an optional message.
 */
package com.meldevel.pedestal_library.bean

class DialogBean {
    var isShow = false
    var msg: String?= null
}
