/*
 * Bridges a web page hosted in AgentWeb to native Android features. The page calls the
 * @JavascriptInterface methods to dial numbers, check installed apps, store and read a session id
 * and a download base address, fetch a push registration ID and start downloads. Each download
 * entry point first secures storage access. A private worker then shows a dialog with a horizontal
 * progress bar and hands the transfer to DownLoadManager on an IO coroutine; its listener updates
 * the bar, closes the dialog and opens or installs the result. Native code talks back to the page
 * through showLog and sendMessage, which call page functions through the AgentWeb JS entrance.
 */
package com.solnovia.waterAffairs.service

import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.solnovia.waterAffairs.ext.getLocalStorage
import com.solnovia.waterAffairs.ext.getPermission
import com.solnovia.waterAffairs.ext.setLocalStorage
import com.solnovia.waterAffairs.model.FileModel
import com.solnovia.waterAffairs.postal.BrowserActivity
import com.solnovia.waterAffairs.utils.AppConstants
import com.solnovia.waterAffairs.utils.OpenFile
import com.just.agentweb.AgentWeb
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.luck.picture.lib.utils.SdkVersionUtils
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.OnDownLoadListener
import me.hgj.jetpackmvvm.ext.util.loge
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds the hosting BrowserActivity for steps the bridge cannot finish alone, such as requesting
 * all-files access and closing the launch screen.
 */
class AndroidInterface(mAgentWeb: AgentWeb?, parentActivity: BrowserActivity) {
    private val activity = parentActivity  // 传递对父 Activity 的引用
    /**
     * Mutable and nullable, and every use goes through safe calls. While it is null, page
     * callbacks are dropped and context-dependent calls receive a null context.
     */
    var agentWeb = mAgentWeb

    @JavascriptInterface
    fun getPhonePermission(): String {

        return ""
    }

    /**
     * The number is dialled only in the granted branch of getPermission. On denial the user sees a
     * toast and the page gets no result.
     */
    @JavascriptInterface
    fun callPhone(phoneNumber: String) {
        showLog("callPhone")
        getPermission(
            onGranted = {
                com.blankj.utilcode.util.PhoneUtils.call(phoneNumber)
            },
            onDenied = {
                ToastUtils.showLong("拒绝访问电话将无法拨打电话")
            },
            PermissionConstants.PHONE
        )
    }


    /**
     * Calls the page's _showLog function with msg, so the web side can trace which bridge method
     * ran. Does nothing if agentWeb or its JS entrance is null.
     */
    private fun showLog(msg: String = "未知") {
        agentWeb?.jsAccessEntrace?.quickCallJs("_showLog",msg)
    }

    @JavascriptInterface
    fun getPhoneNumber() {

    }

    /**
     * Not annotated, so the page cannot call it; native code uses it to pass message to the page's
     * _goMessageInfo function.
     */
    fun sendMessage(message: String) {
        agentWeb?.jsAccessEntrace?.quickCallJs("_goMessageInfo", message)
    }

    /**
     * The result goes straight back to the JavaScript caller as a boolean, so the page can branch
     * without waiting for a callback.
     */
    @JavascriptInterface
    // 同步检查某个App包是否安装
    fun checkAppInstalled(packageName: String): Boolean {
        return AppUtils.isAppInstalled(packageName)
    }

    /**
     * Not exposed to JavaScript; it only prints the Intent it receives.
     */
    fun myCallback(result: Intent?) {
        println("Callback received with result: $result")
    }

    /**
     * On Android R and later the gate is the all-files-access grant; if that is missing, only the
     * request is made and the download does not start, so the page must call again once access is
     * granted. Older versions ask for the runtime STORAGE permission and download in the granted
     * branch.
     */
    @JavascriptInterface
    fun downloadFile(url: String) {

        showLog("downloadFile")
        if (SdkVersionUtils.isR()) {
            if (!Environment.isExternalStorageManager()) {
                activity.requestAllFilesAccess()
            } else download(url)
        } else {
            getPermission(
                onGranted = { download(url) },
                onDenied = { ToastUtils.showLong("拒绝访问文件夹将无法下载文件") },
                PermissionConstants.STORAGE
            )

        }
    }

    /**
     * Same permission gate as downloadFile, but url is already a complete address and the page
     * chooses fileName, so no server lookup takes place.
     */
    @JavascriptInterface
    fun downloadFullUrl(url: String, fileName: String) {

        showLog("downloadFullUrl")
        if (SdkVersionUtils.isR()) {
            if (!Environment.isExternalStorageManager()) {
                activity.requestAllFilesAccess()
            } else downloadFull(url, fileName)
        } else {
            getPermission(
                onGranted = { downloadFull(url, fileName) },
                onDenied = { ToastUtils.showLong("拒绝访问文件夹将无法下载文件") },
                PermissionConstants.STORAGE
            )

        }
    }

    /**
     * Same permission gate as downloadFile; the granted path fetches an installer package and
     * starts installation.
     */
    @JavascriptInterface
    fun downloadFileAPK(url: String) {

        showLog("downloadFileAPK")
        if (SdkVersionUtils.isR()) {
            if (!Environment.isExternalStorageManager()) {
                activity.requestAllFilesAccess()
            } else downloadAPK(url)
        } else {
            getPermission(
                onGranted = { downloadAPK(url) },
                onDenied = { ToastUtils.showLong("拒绝访问文件夹将无法下载文件") },
                PermissionConstants.STORAGE
            )
        }
    }

    @JavascriptInterface
    fun getVersionCode(): String {

        // The version code is numeric, so it is turned into a string for the page.
        return AppUtils.getAppVersionCode().toString()
    }

    @JavascriptInterface
    fun setSessionId(sessionId: String) {

        showLog("setSessionId")
        // 处理 sessionId
        setLocalStorage(AppConstants.APPSESSION, sessionId)
    }

    @JavascriptInterface
    fun setDownloadUrl(url: String) {

        showLog("setDownloadUrl")
        // This stored value is the base that download puts in front of
        // AppConstants.FILEDOWNLOADURL and the file key, so it must be set before downloadFile is
        // used.
        setLocalStorage(AppConstants.downloadUrl, url)

    }

    @JavascriptInterface
    fun getRegistrationID(): String {
        showLog("getRegistrationID")
        // Uses the WebView's context; if agentWeb or its WebView is null, JPush is given a null
        // context.
        return JPushInterface.getRegistrationID(agentWeb?.webCreator?.webView?.context)
    }

    @JavascriptInterface
    fun getSessionId(): String {
        showLog("getSessionId")
        // Falls back to an empty string when nothing is stored, so the page always receives a
        // string.
        return getLocalStorage(AppConstants.APPSESSION) ?: ""
    }

    @JavascriptInterface
    fun closeLaunch(): String {

        showLog("closeLaunch")
        // Delegates to the activity; the empty return only gives the JavaScript call a string
        // result.
        activity.closeLaunch()
        return ""
    }

    /**
     * Resolves a file key to a real address before downloading. Example: the page passes key K,
     * getDownloadUrl posts {fileKeys: [K]}, and the first FileModel returned supplies fileKey and
     * fileName. The file is then fetched from stored base + FILEDOWNLOADURL + fileKey into the
     * public Downloads folder under that fileName.
     */
    private fun download(url: String) {
        // Horizontal style gives a determinate bar whose value onUpdate can set.
        val bar = ProgressBar(
            agentWeb?.webCreator?.webView?.context,
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        // The dialog can be cancelled, but nothing here cancels the coroutine or the transfer when
        // it closes.
        val dialog = MessageDialog.build()
            .setMessage("下载中，请稍后...")
            .setTitle("提示")
            .setCancelable(true)
            .setCustomView(object :
                OnBindView<MessageDialog?>(bar) {
                override fun onBind(dialog: MessageDialog?, v: View?) {
                    // Pads the custom box 20dp on the left and top and 10dp on the right and
                    // bottom; on a density-2 screen, 20dp becomes 40px.
                    dialog?.dialogImpl?.boxCustom?.setPadding(
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(10f),
                        SizeUtils.dp2px(10f)
                    )
                }
            })
            .show()
        // Work runs on an IO coroutine in GlobalScope, so it is not tied to the activity's
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            // await suspends until getDownloadUrl resumes, which it does once, with the server's
            // list or with an empty list on failure.
            val response = async {
                getDownloadUrl(hashMapOf("fileKeys" to arrayListOf(url)))
            }.await()
            // An empty list, caused by no match or a failed request, closes the dialog and ends
            // the coroutine without downloading.
            val modelEntity = response.firstOrNull() ?: return@launch dialog.dismiss()
            LogUtils.e("------", AppConstants.FILEDOWNLOADURL + modelEntity.fileKey)
            DownLoadManager.downLoad(
                "1",
                getLocalStorage(AppConstants.downloadUrl) + AppConstants.FILEDOWNLOADURL + modelEntity.fileKey,
                PathUtils.getExternalDownloadsPath(),
                modelEntity.fileName,
                true,
                object : OnDownLoadListener {
                    override fun onDownLoadError(key: String, throwable: Throwable) {
                        // The throwable's message is appended to the toast; if there is no
                        // message, only the prefix is shown.
                        ToastUtils.showShort("下载失败，${throwable.message ?: ""}")
                        dialog.dismiss()
                    }

                    override fun onDownLoadPause(key: String) {

                    }

                    override fun onDownLoadPrepare(key: String) {

                    }

                    override fun onDownLoadSuccess(
                        key: String,
                        path: String,
                        size: Long
                    ) {
                        ToastUtils.showLong("文件已下载至:$path")
                        dialog.dismiss()
                        // After the toast and dismissal, OpenFile opens the saved path using the
                        // WebView's context.
                        OpenFile(agentWeb?.webCreator?.webView?.context).open(File(path))
                    }

                    override fun onUpdate(
                        key: String,
                        progress: Int,
                        read: Long,
                        count: Long,
                        done: Boolean
                    ) {
                        // Only this callback moves the dialog's bar.
                        bar.progress = progress
                    }

                })
        }
    }

    /**
     * Skips the file-key lookup: url and fileName come straight from the page, and the file goes
     * to the public Downloads folder.
     */
    private fun downloadFull(url: String, fileName: String) {
        val bar = ProgressBar(
            agentWeb?.webCreator?.webView?.context,
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        val dialog = MessageDialog.build()
            .setMessage("下载中，请稍后...")
            .setTitle("提示")
            .setCancelable(true)
            .setCustomView(object :
                OnBindView<MessageDialog?>(bar) {
                override fun onBind(dialog: MessageDialog?, v: View?) {
                    dialog?.dialogImpl?.boxCustom?.setPadding(
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(10f),
                        SizeUtils.dp2px(10f)
                    )
                }
            })
            .show()
        GlobalScope.launch(Dispatchers.IO) {
            LogUtils.e("全链接下载地址",url)
            DownLoadManager.downLoad(
                "1",
                url,
                PathUtils.getExternalDownloadsPath(),
                fileName,
                true,
                object : OnDownLoadListener {
                    override fun onDownLoadError(key: String, throwable: Throwable) {
                        ToastUtils.showShort("下载失败，${throwable.message ?: ""}")
                        dialog.dismiss()
                    }

                    override fun onDownLoadPause(key: String) {

                    }

                    override fun onDownLoadPrepare(key: String) {

                    }

                    override fun onDownLoadSuccess(
                        key: String,
                        path: String,
                        size: Long
                    ) {
                        ToastUtils.showLong("文件已下载至:$path")
                        dialog.dismiss()
                        // Same success handling as download: toast the path, close the dialog,
                        // then open the file.
                        OpenFile(agentWeb?.webCreator?.webView?.context).open(File(path))
                    }

                    override fun onUpdate(
                        key: String,
                        progress: Int,
                        read: Long,
                        count: Long,
                        done: Boolean
                    ) {
                        bar.progress = progress
                    }

                })
        }
    }

    /**
     * Saves into the app's internal cache under the fixed name swPackage.apk rather than the
     * public Downloads folder.
     */
    private fun downloadAPK(url: String) {
        val bar = ProgressBar(
            agentWeb?.webCreator?.webView?.context,
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        val dialog = MessageDialog.build()
            .setMessage("更新中，请稍后...")
            .setTitle("提示")
            .setCancelable(true)
            .setCustomView(object :
                OnBindView<MessageDialog?>(bar) {
                override fun onBind(dialog: MessageDialog?, v: View?) {
                    dialog?.dialogImpl?.boxCustom?.setPadding(
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(20f),
                        SizeUtils.dp2px(10f),
                        SizeUtils.dp2px(10f)
                    )
                }
            })
            .show()
        GlobalScope.launch(Dispatchers.IO) {
            DownLoadManager.downLoad(
                "1",
                url,
                PathUtils.getInternalAppCachePath(),
                "swPackage.apk",
                true,
                object : OnDownLoadListener {
                    override fun onDownLoadError(key: String, throwable: Throwable) {
                        ToastUtils.showShort("下载失败，${throwable.message ?: ""}")
                        dialog.dismiss()
                    }

                    override fun onDownLoadPause(key: String) {

                    }

                    override fun onDownLoadPrepare(key: String) {

                    }

                    override fun onDownLoadSuccess(
                        key: String,
                        path: String,
                        size: Long
                    ) {
                        ToastUtils.showLong("文件已下载至:$path")
                        dialog.dismiss()
                        // Installation starts only from the success callback, after the dialog has
                        // closed.
                        AppUtils.installApp(path)
                    }

                    override fun onUpdate(
                        key: String,
                        progress: Int,
                        read: Long,
                        count: Long,
                        done: Boolean
                    ) {
                        bar.progress = progress
                    }

                })
        }
    }

    /**
     * Turns the request into a suspend call. suspendCoroutine parks the caller while a separate IO
     * coroutine runs apiService.getDownloadUrl, and exactly one branch resumes it. On failure it
     * shows a toast, logs the message and stack trace, and resumes with an empty list so the
     * caller's empty check handles the error.
     */
    private suspend fun getDownloadUrl(hashMap: HashMap<String, Any>): List<FileModel> =
        suspendCoroutine { c ->
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    apiService.getDownloadUrl(hashMap)
                }.onSuccess {
                    // Resumes with the response's data list; download uses only its first element.
                    c.resume(it.data)
                }.onFailure { e ->
                    ToastUtils.showShort("获取下载链接失败")
                    e.message?.loge()
                    e.printStackTrace()
                    c.resume(emptyList())
                }
            }
        }
}
