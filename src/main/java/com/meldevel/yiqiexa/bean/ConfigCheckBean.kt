/*
 * Holder with no logic; must is boxed, so an absent value stays null rather than 0.
 */
package com.meldevel.yiqiexa.bean

/**
 * Answer of /basic/config/check. code is the newest version name, details the update notes,
 * url the download address, must 1 when the update is compulsory.
 */
class ConfigCheckBean {
    val code: String? = null
    val details: String? = null
    val url: String? = null
    val must: Int? = null
}
