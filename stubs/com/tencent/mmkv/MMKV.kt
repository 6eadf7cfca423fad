// Stands in for Tencent MMKV (com.tencent.mmkv.MMKV; served, but its native library does not load in this host):
// the default key-value store, kept in the app's SharedPreferences so that values survive a restart.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    companion object {
        private var context: Context? = null

        /** Remembers the app's context; returns the folder the store's file lives in. */
        @JvmStatic
        fun initialize(context: Context): String {
            val app = context.applicationContext ?: context
            this.context = app
            // MMKV itself returns its own root folder, files/mmkv by default; this returns the
            // folder that SharedPreferences files live in.
            return app.filesDir.parent + "/shared_prefs"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun remove(key: String): MMKV {
        prefs.edit().remove(key).commit()
        return this
    }

    fun removeValuesForKeys(keys: Array<String>) {
        val editor = prefs.edit()
        for (key in keys) editor.remove(key)
        editor.commit()
    }
}
