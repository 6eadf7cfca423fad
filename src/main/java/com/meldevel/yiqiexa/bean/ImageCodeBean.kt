/*
 * Holds a captcha answer and turns its Base64 img into a Bitmap: runCatching turns a failed decode
 * into null, and BitmapFactory returns null for bytes that form no image.
 */
package com.meldevel.yiqiexa.bean

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Answer of /captchaImage (not wrapped). img is the picture in Base64, uuid names it for the
 * code request that follows.
 */
class ImageCodeBean {
    val img: String? = null
    val uuid: String? = null

    /** The picture decoded from img; null when img is missing or holds no image. */
    fun bitmap(): Bitmap? = runCatching { Base64.decode(img, Base64.DEFAULT) }.getOrNull()
        ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
