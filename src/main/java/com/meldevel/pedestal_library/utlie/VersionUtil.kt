package com.meldevel.pedestal_library.utlie

import android.content.Context
import android.content.pm.PackageManager

/**
 * 版本信息
 */
object VersionUtil {

    /**
     * 获取版本名; empty when the package cannot be read or has no version name
     */
    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
