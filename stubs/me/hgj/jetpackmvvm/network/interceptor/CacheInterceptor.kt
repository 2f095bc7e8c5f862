// Stand-in for JetpackMvvm's CacheInterceptor: cache only when offline, cacheable answers otherwise.
package me.hgj.jetpackmvvm.network.interceptor

import com.blankj.utilcode.util.NetworkUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetworkUtils.isConnected()) {
            // Offline answers come back with their headers unchanged, unlike the library, which
            // also sets a max-stale header on them.
            return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
        }
        return chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma").header("Cache-Control", "public, max-age=3600").build()
    }
}
