/*
 * Exposes one ApiService, built lazily under a lock and bound to SERVER_URL.
 */
package com.solnovia.waterAffairs.service

import kotlin.LazyThreadSafetyMode

/**
 * 获取 ApiService
 */
val apiService : ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, ApiService.SERVER_URL)
}
