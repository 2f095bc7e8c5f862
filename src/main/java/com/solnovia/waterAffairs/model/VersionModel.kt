/*
 * Mutable data class holding one app version record with its update text and download URL.
 */
package com.solnovia.waterAffairs.model

data class VersionModel(
    var id: String,
    var updateContent: String,
    var app_version: String,
    var appUrl: String,
    var updateFlag: Int,
    var createTime: String,
)
