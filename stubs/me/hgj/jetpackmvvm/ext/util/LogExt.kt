// Stand-in for JetpackMvvm's String.loge(): logs at error level.
package me.hgj.jetpackmvvm.ext.util

import android.util.Log

fun String.loge(tag: String = "JetpackMvvm") { Log.e(tag, this) }
