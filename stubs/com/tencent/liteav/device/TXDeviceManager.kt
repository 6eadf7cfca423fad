// Stands in for LiteAV's com.tencent.liteav.device.TXDeviceManager (served with TRTC, whose native library does not
// load in this host): the camera of the live video; a plain stand-in, as no camera is opened.
package com.tencent.liteav.device

/**
 * switchCamera returns 0 for either argument, while LiteAV returns an error code when the switch
 * fails.
 */
class TXDeviceManager {
    /** 0: done. */
    fun switchCamera(frontCamera: Boolean): Int = 0
}
