// Stand-in for the JPush SDK's JCollectionAuth: remembers the user's consent.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    var auth = false
        private set

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) { this.auth = auth }
}
