// Stands in for Tencent TBS's com.tencent.smtt.sdk.QbSdk (tbssdk 44286 is served, but its initX5Environment asks
// Tencent's servers for the X5 core to download, and TbsReaderView, the reason the app starts TBS, cannot be
// constructed from it). Answers as TBS does on a device without the X5 core: the start-up finishes and the
// system WebView stays in use (onViewInitFinished(false)), on the main thread.
package com.tencent.smtt.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object QbSdk {

    interface PreInitCallback {
        fun onCoreInitFinished()

        /** isX5: whether the X5 core is in use; false here. */
        fun onViewInitFinished(isX5: Boolean)
    }

    @JvmStatic
    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        Handler(Looper.getMainLooper()).post {
            callback?.onCoreInitFinished()
            callback?.onViewInitFinished(false)
        }
    }
}
