/*
 * Glide bitmap transformation that centre-crops to the requested size, then rounds the corners.
 * The radius is converted from dp to pixels once, at construction. Glide's memory cache uses
 * equals and hashCode, and its disk cache uses the digest; both are built from the class id plus
 * that pixel radius.
 */
package com.meldevel.pedestal_library.utlie

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide圆角: the image is centre-cropped to the target and its corners rounded by dp
 */
class GlideRoundTransform(dp: Int) : BitmapTransformation() {
    /**
     * Uses the system density and truncates: 8 dp at density 2.75 gives 22 px.
     */
    private val radius = (Resources.getSystem().displayMetrics.density * dp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Rounding after the crop puts the corners at the target's edges, not the source image's.
        return TransformationUtils.roundedCorners(pool, bitmap, radius)
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransform && other.radius == radius
    }

    override fun hashCode(): Int {
        return ID.hashCode() * 31 + radius
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    companion object {
        private const val ID = "com.meldevel.pedestal_library.utlie.GlideRoundTransform"
    }
}
