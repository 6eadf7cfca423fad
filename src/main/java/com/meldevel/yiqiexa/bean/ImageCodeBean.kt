package com.meldevel.yiqiexa.bean

/**
 * Answer of /captchaImage (not wrapped). img is the picture in Base64, uuid names it for the
 * code request that follows.
 */
class ImageCodeBean {
    val img: String? = null
    val uuid: String? = null
}
