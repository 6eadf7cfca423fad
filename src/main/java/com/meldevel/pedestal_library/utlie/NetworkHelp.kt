/*
 * Answers whether the device has a connected active network.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态
 */
object NetworkHelp {

    /**
     * 是否有网络连接
     */
    fun isInternet(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        // No manager or no active network both count as offline.
        val info = manager?.activeNetworkInfo ?: return false
        // isConnected is true only once the connection is up, so a network that is still
        // connecting counts as offline.
        return info.isConnected
    }
}
