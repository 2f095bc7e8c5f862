// Stand-in for Tencent's MMKV (native, can't load on the JVM): strings in SharedPreferences "mmkv".
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import java.io.File

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String): String? = prefs.getString(key, null)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return File(context.filesDir, "mmkv").absolutePath
        }

        // Without a prior initialize this falls back to Utils.getApp(), whereas Tencent's MMKV
        // throws an IllegalStateException.
        @JvmStatic
        fun defaultMMKV(): MMKV =
            MMKV((context ?: Utils.getApp()).getSharedPreferences("mmkv", Context.MODE_PRIVATE))
    }
}
