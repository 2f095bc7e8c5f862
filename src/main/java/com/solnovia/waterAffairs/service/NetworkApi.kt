/*
 * Configures the shared OkHttp client and Retrofit instance that BaseNetworkApi builds API proxies
 * from. It adds a disk cache, a cookie jar persisted to shared preferences, three interceptors and
 * 30-second timeouts. Responses are parsed with a default Gson converter.
 */
package com.solnovia.waterAffairs.service

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import me.hgj.jetpackmvvm.base.appContext
import me.hgj.jetpackmvvm.network.BaseNetworkApi
import me.hgj.jetpackmvvm.network.interceptor.CacheInterceptor
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求入口配置类
 */
class NetworkApi : BaseNetworkApi() {

    companion object {
        /**
         * Process-wide singleton, created on first use under a lock so that concurrent callers
         * share one instance.
         */
        val INSTANCE: NetworkApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkApi()
        }

    }

    /**
     * Cookies are kept in memory and saved to shared preferences, so they survive app restarts.
     */
    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(appContext)
        )
    }

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.apply {
            //设置缓存配置 缓存最大10M
            cache(Cache(File(appContext.cacheDir, "cxk_cache"), 10 * 1024 * 1024))//设置缓存 10M
            cookieJar(cookieJar) //设置可以接收cookie
            // Application interceptors run in the order they are added, so the session header is
            // set before the cache and log interceptors see the request.
            addInterceptor(MyHeadInterceptor())
            addInterceptor(CacheInterceptor())
            addInterceptor(
                LogInterceptor()
            )//日志拦截器 方便调试

            //设置超时
            connectTimeout(30, TimeUnit.SECONDS)
            // Each 30-second limit applies separately to connecting, reading and writing.
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        // A plain Gson instance maps JSON fields straight to model property names.
        builder.addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().create()
            )
        )
        return builder
    }
}
