/*
 * Pairs a captcha key with its Base64-encoded captcha data.
 */
package com.solnovia.waterAffairs.model

data class AuthImgModel(
    var captchaKey: String,
    var captchaBase64: String
) {
}
