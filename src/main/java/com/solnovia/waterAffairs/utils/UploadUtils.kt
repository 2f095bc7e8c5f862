/*
 * Builds multipart form bodies for uploading image files: each path becomes a part named fileName,
 * carrying the file's own name and an image/jpg media type, with one part for the single-file
 * method and one per path in the list version.
 */
package com.solnovia.waterAffairs.utils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object UploadUtils {
    /** 上传单张，则只传如一个就行 单张返回的是MultipartBody*/
    fun uploadSingleFile(filePath: String):MultipartBody {
        val file = File(filePath)
        val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("fileName", file.name, requestBody)
            .build()
    }
    /** 多张图片上传，统一使用一个接口结果 */
    fun uploadFiles(filesPath: List<String>): MultipartBody {
        val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for (filePath in filesPath){
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
            // Every part reuses the field name fileName, so the server receives repeated fields.
            multipartBodyBuilder.addFormDataPart("fileName", file.name, requestBody)
        }
        return multipartBodyBuilder.build()
    }
}
