/*
 * Wraps each server reply in a code, message and payload for the base network layer, and only an
 * errorCode of 0 counts as success.
 */
package com.solnovia.waterAffairs.service

import me.hgj.jetpackmvvm.network.BaseResponse

data class ApiResponse<T>(
    var errorCode: Int,
    var errorMessage: String,
    var data: T,
) : BaseResponse<T>() {
    override fun isSucces(): Boolean {
        return errorCode == 0
    }

    override fun getResponseCode(): Int {
        return errorCode

    }

    override fun getResponseData(): T {
        return data

    }

    override fun getResponseMsg(): String {
        return errorMessage
    }

}
