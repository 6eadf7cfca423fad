// Stands in for LiteAV's com.tencent.liteav.beauty.TXBeautyManager (served with TRTC, whose native library does not
// load in this host): the beauty filter of the live video; a plain stand-in whose settings do nothing, as no video
// is drawn.
package com.tencent.liteav.beauty

class TXBeautyManager {
    companion object {
        const val TXBeautyStyleNature = 1
    }

    fun setBeautyStyle(style: Int) {}

    fun setBeautyLevel(level: Float) {}

    fun setWhitenessLevel(level: Float) {}
}
