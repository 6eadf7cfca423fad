/*
 * Starts loading the TBS web core on the application context and logs whether that core ended up
 * in use.
 */
package com.meldevel.pedestal_library.utlie

import android.util.Log
import com.meldevel.pedestal_library.MyApplication
import com.tencent.smtt.sdk.QbSdk

/**
 * 腾讯X5内核初始化 (TBS), on the application context
 */
class X5InitUtils {

    fun init() {
        // While there is no application instance, nothing is started.
        val context = MyApplication.instance ?: return
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            // Nothing to do when the core itself is ready; only view readiness is logged.
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5: Boolean) {
                // false means the system WebView is used instead of the X5 core.
                Log.i("XXX", "X5 onViewInitFinished: $isX5")
            }
        })
    }
}
