/*
 * Small file helpers that read a bundled asset as text and test whether a path exists.
 */
package com.meldevel.pedestal_library.utlie

import android.content.Context
import java.io.File

/**
 * 文件工具
 */
object FileUtil {

    /**
     * 读取assets中的文本文件 (UTF-8)
     */
    fun getAssetsData(fileName: String, context: Context): String {
        // use closes the reader even on error; a missing asset makes open throw an IOException.
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /**
     * 文件是否存在
     */
    fun fileIsExists(path: String): Boolean {
        return File(path).exists()
    }
}
