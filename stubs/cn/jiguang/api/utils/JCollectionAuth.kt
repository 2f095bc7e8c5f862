// Stand-in for the JPush SDK's JCollectionAuth: with no push service here, consent has nothing to enable.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) {}
}
