/*
 * Holds fixed string keys plus a relative file-download path, which, being a var, can be
 * reassigned at runtime.
 */
package com.solnovia.waterAffairs.utils

object AppConstants {

    val DEFAULTURL: String ="DEFAULTURL"

    val APPSESSION:String="APPSESSION"

    //给js传递的事件
    val browserEvent:String = "browserEvent"

    val downloadUrl:String="downloadUrl"
    /** 文件下载默认项目的完整路径 */
    var FILEDOWNLOADURL: String = "sw-cloud/file-service/operation/getFile/"
}
