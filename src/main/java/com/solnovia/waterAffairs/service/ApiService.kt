/*
 * Declares the Retrofit endpoints the app calls, each as a suspend function returning an
 * ApiResponse envelope. It covers the version notice, captcha, login, password change, rules,
 * image upload and file download lookups. Login and password change send their map as URL query
 * parameters even though they are POSTs, while the file endpoints send a request body. The
 * companion object holds the base addresses that the network layer is built against.
 */
package com.solnovia.waterAffairs.service

import com.solnovia.waterAffairs.ext.getLocalStorage
import com.solnovia.waterAffairs.model.AuthImgModel
import com.solnovia.waterAffairs.model.FileModel
import com.solnovia.waterAffairs.model.RuleModel
import com.solnovia.waterAffairs.model.UserInfoModel
import com.solnovia.waterAffairs.model.VersionModel
import com.solnovia.waterAffairs.utils.AppConstants

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ApiService {
    // 获取版本公告
    @GET("service-sysmgr/commonController/getVersion")
    suspend fun getVersion(): ApiResponse<VersionModel>

    // 获取验证码图片
    @GET("service-sysmgr/LoginController/getCaptchaImg")
    suspend fun getCaptchaImg(): ApiResponse<AuthImgModel>

    // 登陆
    @POST("service-sysmgr/LoginController/login")
    suspend fun login(@QueryMap params: HashMap<String, Any>): ApiResponse<UserInfoModel>

    // 修改密码
    @POST("service-sysmgr/auth/WorkerController/modifyPwd")
    suspend fun changePsd(@QueryMap params: HashMap<String, Any>): ApiResponse<Any>
    // 规则

    @GET("dm-framework/system-service/current")
    suspend fun getRule(): ApiResponse<RuleModel>

    /**
     * The multipart body must be built by the caller with its parts already added; the reply
     * payload is a single string.
     */
    @POST("service-sysmgr/FileController/auth/uploadImage")
    suspend fun uploadFile(
        @Body files: MultipartBody,
    ): ApiResponse<String>


    /**
     * Takes a map of file keys in the request body and returns one FileModel per matched file.
     */
    @POST("sw-cloud/system-service/customerFile/getByFileKeysFileInfo")
    suspend fun getDownloadUrl(
        @Body params: HashMap<String, Any>
    ): ApiResponse<List<FileModel>>

    companion object {
        // The fixed web address, kept apart from the configurable API base address below.
        const val WEB_URL = "https://service.example/sw-mobile"

        // Read once when the companion object is first loaded, so changing the stored download URL
        // later has no effect on this value until the process restarts; with nothing stored it
        // falls back to the default.
        val SERVER_URL = getLocalStorage(AppConstants.downloadUrl) ?: "https://service.example/sw-mobile/"
    }
}
