// Stands in for LiteAV's com.tencent.rtmp.ui.TXCloudVideoView (served with TRTC, whose native library does not load
// in this host): the view the live video is drawn in; a plain FrameLayout here, as no video is drawn.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
