/*
 * Holder with a single nullable image field and no logic.
 */
package com.meldevel.yiqiexa.bean

/**
 * One banner of /basic/inform/applist. img is the picture's address.
 */
class BannerBean {
    val img: String? = null
}
