/*
 * Measures and empties the app's cache directories by walking their trees recursively. Both
 * operations cover the internal cache and, when the platform reports one, the external cache. The
 * size shown therefore matches what clearAllCache removes.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存清理: the app's internal cache dir and, when there is one, its external cache dir
 */
object CleanDataUtils {

    /**
     * 缓存大小, e.g. "0K", "12.5KB", "3.21MB"
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        // externalCacheDir is null when external storage is unavailable, and then only the
        // internal cache counts.
        context.externalCacheDir?.let { cacheSize += getFolderSize(it) }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除缓存; the dirs themselves are kept
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        context.externalCacheDir?.let { deleteDir(it) }
    }

    private fun deleteDir(dir: File) {
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) deleteDir(child)
            // A directory's children are deleted first because File.delete fails on a non-empty
            // directory; a failed delete returns false and is ignored.
            child.delete()
        }
    }

    private fun getFolderSize(file: File): Long {
        var size = 0L
        // listFiles gives null for an unreadable directory, which then adds 0.
        file.listFiles()?.forEach { child ->
            size += if (child.isDirectory) getFolderSize(child) else child.length()
        }
        return size
    }

    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        // Below 1024 bytes the result is "0K". For example, 3,000,000 bytes give 2929.69 KB, then
        // 2.861 MB, so "2.86MB", always with two decimals.
        if (kiloByte < 1) return "0K"
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        }
        return BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
    }
}
