/*
 * Adds a Cookie header to every request that carries the locally stored session id as
 * CCS_SESSION_ID.
 */
package com.solnovia.waterAffairs.service

import com.solnovia.waterAffairs.ext.getLocalStorage
import com.solnovia.waterAffairs.utils.AppConstants

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class MyHeadInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val sessionId  = getLocalStorage(AppConstants.APPSESSION)
        // If no session id is stored, the nullable value is interpolated as the text null.
        builder.addHeader("Cookie", "CCS_SESSION_ID=${sessionId}")
        return chain.proceed(builder.build())
    }

}
