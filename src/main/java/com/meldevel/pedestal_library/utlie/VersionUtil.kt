/*
 * Reads the app's version name and orders dotted version strings numerically.
 */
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
            // versionName may be null, and that also gives an empty string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Compares two version names part by part as numbers, so 1.10.0 is newer than 1.9.0; a part
     * missing or not a number counts as 0. Positive when [a] is newer than [b].
     */
    fun compareVersion(a: String, b: String): Int {
        // Non-numeric parts become 0, so "1.2-beta" reads as [1, 0].
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            // Missing parts count as 0, so "1.2" and "1.2.0" compare equal; the first part that
            // differs decides the result.
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
