/*
 * All three fields start as null; an absent code is null and so never equals 200.
 */
package com.meldevel.yiqiexa.ui.log_in.bean

/**
 * Answer of /system/student/register (not wrapped): code 200 with the new token, or another code
 * with the server's msg.
 */
class RegisterBean {
    val code: Int? = null
    val msg: String? = null
    val token: String? = null
}
