// Stand-in for the JPush SDK's Logger: Log.d.
package cn.jpush.android.helper

import android.util.Log

object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
}
