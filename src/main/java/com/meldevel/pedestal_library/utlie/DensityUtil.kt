/*
 * Converts dp to pixels using the screen's density.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context

/**
 * 尺寸转换
 */
object DensityUtil {

    /**
     * dp转px, rounded to the nearest pixel: 180dp on a 3.0 density screen gives 540 px
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // toInt truncates, so adding 0.5 rounds positive values: 1dp at density 2.625 gives 3.125,
        // then 3.
        return (dpValue * scale + 0.5f).toInt()
    }
}
