// Stand-in for JetpackMvvm's LogInterceptor: OkHttp's HttpLoggingInterceptor (BODY) to Log.d.
package me.hgj.jetpackmvvm.network.interceptor.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class LogInterceptor : Interceptor {
    private val delegate = HttpLoggingInterceptor { Log.d("LogInterceptor", it) }
        .setLevel(HttpLoggingInterceptor.Level.BODY)

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)
}
