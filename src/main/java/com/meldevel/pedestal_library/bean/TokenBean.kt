/*
 * Holder with no logic; code starts at 0, token and msg at null.
 */
package com.meldevel.pedestal_library.bean

/**
 * Answer of the log-in calls: code 200 carries the token to send as Authorization.
 */
class TokenBean {
    val code: Int = 0
    val token: String? = null
    val msg: String? = null
}
