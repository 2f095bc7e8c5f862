/*
 * Stores and reads string values in MMKV's default instance and skips null or empty keys.
 */
package com.solnovia.waterAffairs.ext

import com.tencent.mmkv.MMKV

/**
 * 存储数据
 */
fun setLocalStorage(key: String?, value: String) {
    if (!key.isNullOrEmpty()) {
        MMKV.defaultMMKV().encode(key, value)
    }
}

/**
 * 取出数据
 */
fun getLocalStorage(key: String?): String? {
    // A null or empty key returns null, the same result as a key that was never stored.
    if (!key.isNullOrEmpty()) {
        return MMKV.defaultMMKV().decodeString(key)
    } else {
        return null
    }
}
