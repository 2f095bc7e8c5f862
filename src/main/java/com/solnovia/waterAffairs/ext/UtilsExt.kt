package com.solnovia.waterAffairs.ext

import com.tencent.mmkv.MMKV

/**
 * 存储数据
 */
fun String?.setLocalStorage(value: String) {
    if (!this.isNullOrEmpty()) {
        MMKV.defaultMMKV().encode(this, value)
    }
}

/**
 * 取出数据
 */
fun String?.getLocalStorage(): String? {
    if (!this.isNullOrEmpty()) {
        return MMKV.defaultMMKV().decodeString(this)
    } else {
        return null
    }
}
