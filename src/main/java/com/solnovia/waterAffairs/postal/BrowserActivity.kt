/*
 * Hosts a web portal in an AgentWeb WebView and links it to native features. initView lays a
 * splash image over the content root, loads the page with an AndroidInterface object exposed to
 * JavaScript as "android", and forwards messages to the page's _goMessageInfo function. Those
 * messages come from the launch intent's extra after each page load, or from BrowserEvent posts.
 * closeLaunch removes the splash, getPermission leads into downloadApk for app updates, and shakes
 * toggle a URL editor. onDestroy releases the WebView lifecycle, the file-compress engine and the
 * shake listener that initView set up.
 */
package com.solnovia.waterAffairs.postal

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import cn.jpush.android.api.JPushInterface
import com.evnonix.eventbus.core.EventBusCore
import com.evnonix.eventbus.store.ApplicationScopeViewModelProvider
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.solnovia.waterAffairs.App
import com.solnovia.waterAffairs.R
import com.solnovia.waterAffairs.databinding.ActivityBrowserBinding
import com.solnovia.waterAffairs.ext.BrowserEvent
import com.solnovia.waterAffairs.ext.getLocalStorage
import com.solnovia.waterAffairs.ext.setLocalStorage
import com.solnovia.waterAffairs.model.VersionModel
import com.solnovia.waterAffairs.service.AndroidInterface
import com.solnovia.waterAffairs.utils.AppConstants
import com.solnovia.waterAffairs.utils.CacheUtil
import com.solnovia.waterAffairs.utils.ShakeUtils
import com.solnovia.waterAffairs.viewmodel.BrowserViewModel
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.just.agentweb.filechooser.FileCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.activity.BaseVmVbActivity
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.OnDownLoadListener
import me.hgj.jetpackmvvm.util.ActivityMessenger
import me.hgj.jetpackmvvm.util.GhostFragment

/**
 * As a FileCompressEngine it receives AgentWeb's file-chooser results in compressFile, and as an
 * OnShakeListener it receives shake speeds from ShakeUtils in onShake.
 */
class BrowserActivity : BaseVmVbActivity<BrowserViewModel, ActivityBrowserBinding>(), FileCompressor.FileCompressEngine, ShakeUtils.OnShakeListener {

    /**
     * Set only by the builder chain in initView; every use goes through a safe call, so calls made
     * before that chain finishes do nothing.
     */
    private var mAgentWeb: AgentWeb? = null
    private var webUrl: String  = ""
    private var shakeUtils: ShakeUtils? = null
    private var bgSplash: ImageView? = null
    /**
     * Assigned in initView, so the downloadApk listener must not fire before initView has run.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * An empty value read under this key in CacheUtil marks a launch before the flag was ever
     * saved.
     */
    private val isFirstLaunchKey: String = "SW_FIRST_LAUNCH_KEY"
    /**
     * Taken from the launch intent and not cleared, so it is sent to the page again after every
     * finished page load.
     */
    var extraMsg: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        webUrl = "https://portal.example/mobile"

        // Passed to setWebLayout below as the layout that holds the WebView.
        val viewLayout = MyWebLayout(this)
        bgSplash = ImageView(this)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bgSplash?.setLayoutParams(layoutParams)
        bgSplash?.setImageResource(R.drawable.bg_splash)
        bgSplash?.setScaleType(ImageView.ScaleType.CENTER_CROP)
        // The splash goes into android.R.id.content on top of the inflated layout, so it covers
        // the page until closeLaunch removes it.
        val frameLayout =findViewById<FrameLayout>(android.R.id.content)
        frameLayout.addView(bgSplash)


        // Resets the launcher badge count to 0 on every start of this activity.
        JPushInterface.setBadgeNumber(App.myApp, 0)
        val launchVal = CacheUtil.getData(this, isFirstLaunchKey)

        intent.getStringExtra(AppConstants.browserEvent)?.let {
            extraMsg = it
        }

        JPushInterface.isNotificationEnabled(App.myApp)

        // Push permissions are requested only when the flag read above is empty.
        if(launchVal.isEmpty()){
            JPushInterface.requestRequiredPermission(this)
        }
        // The flag is saved after the check, so only the launch before the first save asks for
        // permissions; later launches read "NO".
        CacheUtil.saveData(this, isFirstLaunchKey, "NO")
        Log.e("-----webUrl->", webUrl)

        // The web view fills webContent with no progress indicator. The builder runs the default
        // security check and attaches the custom layout and clients, and go(webUrl) starts
        // loading.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(mViewBind.webContent,  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .setWebChromeClient(object : WebChromeClient() {})
            .addJavascriptInterface("android", AndroidInterface(mAgentWeb, this))
            .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
            .setWebLayout(viewLayout)
            .setWebViewClient(object: WebViewClient(){
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    super.onPageStarted(view, url, favicon)


                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // Any SSL error cancels the load, so a page with a certificate problem stays
                    // blank and no prompt is shown.
                    handler?.cancel()
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                    super.onPageFinished(view, url)
                    Log.e("--------->", "onPageFinished")
                    // For example, with extraMsg set to a message, each onPageFinished waits 3000
                    // ms and then calls _goMessageInfo with that message; with extraMsg null
                    // nothing is sent.
                    GlobalScope.launch {
                        extraMsg?.let {params->
                            delay(3000)
                            mAgentWeb?.jsAccessEntrace?.quickCallJs("_goMessageInfo",
                                params
                                )
                        }
                    }

                }
            })
            .createAgentWeb()
            .ready()
            .go(webUrl)

        // The AndroidInterface built inside the builder chain was given mAgentWeb before the
        // assignment completed, so it received null. This second registration under the same name
        // passes the created instance.
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface(mAgentWeb, this))

        // Paired with the unregister call in onDestroy.
        FileCompressor.getInstance().registerFileCompressEngine(this)
        // Must follow createAgentWeb, because the settings are read from mAgentWeb.
        webviewSetting()

        mViewBind.setClick(ProxyClick())

        progressDialog = ProgressDialog(this)

        // The editor starts with the last URL saved under DEFAULTURL. Pressing the editor action
        // hides the keyboard, loads the typed URL, stores it for the next launch and returns true
        // to consume the action.
        mViewBind.editUrl.setText(getLocalStorage(AppConstants.DEFAULTURL))
        mViewBind.editUrl.setOnEditorActionListener { v, actionId, event ->
            val url = v.text.toString()
            KeyboardUtils.hideSoftInput(this)
            mAgentWeb?.urlLoader?.loadUrl(url)
            setLocalStorage(AppConstants.DEFAULTURL, url)
            true
        }

        // Bound here and unbound in onDestroy.
        shakeUtils = ShakeUtils(this)
        shakeUtils?.bindShakeListener(this)

        // Sticky BrowserEvent, delivered while the activity is at least STARTED, is forwarded to the page
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
            .observeEvent(
                this,
                BrowserEvent::class.java.name,
                Lifecycle.State.STARTED,
                Dispatchers.Main.immediate,
                true
            ) { event: BrowserEvent ->
                mAgentWeb?.jsAccessEntrace?.quickCallJs("_goMessageInfo", event.msg)
            }
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun createObserver() {
    }


    private fun webviewSetting() {
        val webSetting = mAgentWeb?.agentWebSettings?.webSettings    //辅助WebView设置
        webSetting?.javaScriptEnabled = true    //设置WebView属性,能够执行Javascript脚本
        webSetting?.useWideViewPort = true
        webSetting?.setSupportZoom(false) //支持缩放，默认为true。
        try {
            // setWebContentsDebuggingEnabled is static, so it is looked up by name and invoked
            // with a null receiver. Debugging is turned on only in debug builds, and any exception
            // is swallowed, leaving the default.
            val viewClass = Class.forName("android.webkit.WebView")
            val param = arrayOf(
                Boolean::class.javaPrimitiveType
            )
            val method = viewClass.getMethod("setWebContentsDebuggingEnabled", *param)
            method.isAccessible = true
            val arg = arrayOfNulls<Any>(1)
            arg[0] = AppUtils.isAppDebug()
            method.invoke(null, *arg)
        } catch (e: Exception) {}
        // An https page may not load http resources.
        webSetting?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSetting?.domStorageEnabled = true
        webSetting?.blockNetworkImage = false
        webSetting?.setGeolocationEnabled(true)
        webSetting?.loadWithOverviewMode = true
        webSetting?.builtInZoomControls = false
        webSetting?.displayZoomControls = false
        // Lets page media start playing without a tap.
        webSetting?.mediaPlaybackRequiresUserGesture = false
    }

    /**
     * For type "system" the chosen URIs go back to the callback unchanged. For any other type, or
     * a null callback, nothing is delivered here.
     */
    override fun compressFile(type: String?, uri: Array<Uri>?, callback: ValueCallback<Array<Uri>>?) {
        if ("system" == type) {
            if (callback != null) {
                callback.onReceiveValue(uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
    }
    /**
     * Receives the result of the all-files-access settings screen and only prints it.
     */
    fun myCallback(result: Intent?) {
        System.out.println("Callback received with result: $result")
    }
    /**
     * Opens the all-files-access settings page for this package through a GhostFragment.
     * Incrementing the shared sRequestCode gives each request a new code. The fragment removes
     * itself when the result arrives, and commitAllowingStateLoss lets both commits run even after
     * state has been saved.
     */
    fun requestAllFilesAccess() {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.setData(Uri.parse("package:$packageName"))

        val fragment = GhostFragment()
        // 发送请求
        ActivityMessenger.sRequestCode = ActivityMessenger.sRequestCode+1
        fragment.init(
            ActivityMessenger.sRequestCode, intent
        ) { result: Intent? ->
            myCallback(result)
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        supportFragmentManager.beginTransaction()
            .add(fragment, GhostFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * The thread check only prints. Removal is posted to the splash view's queue, so it runs on
     * the main thread whichever thread calls this. When bgSplash is null, nothing is posted.
     */
    fun closeLaunch(){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 当前是在 UI 线程中运行
            println("This is the main thread.")
        } else {
            // 当前不在 UI 线程中运行
            println("This is not the main thread.")
        }
        val rootView = findViewById<FrameLayout>(android.R.id.content)
        try {

            bgSplash?.post {
                rootView.removeView(bgSplash)
            }
        } catch (e: Exception) {
        }
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The WebView is torn down first, then the engines this activity registered, then the base
        // class.
        mAgentWeb?.webLifeCycle?.onDestroy()
        FileCompressor.getInstance().unregisterFileCompressEngine(this)

        shakeUtils?.unBindShakeListener(this)
        super.onDestroy()
    }

    /**
     * Set as the binding's click handler in initView.
     */
    inner class ProxyClick{
        /**
         * Asks for confirmation first. Confirming clears the stored user token to "" and exits the
         * app, while cancelling only closes the dialog.
         */
        fun logout(){
            val builder = AlertDialog.Builder(this@BrowserActivity)
            builder.setTitle("提示")
            builder.setMessage("是否退出登录？")
            builder.setPositiveButton("确定") { dialog, which ->
                // 点击了确定按钮后的操作
                dialog.dismiss()
                CacheUtil.setUserToken("")
                AppUtils.exitApp()
            }
            builder.setNegativeButton("取消") { dialog, which ->
                // 点击了取消按钮后的操作
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Requests the storage permission group before an update. If granted, it dismisses the update
     * dialog and starts the download. If denied, it shows a toast; updateFlag 1 then exits the
     * app, and any other value just dismisses the dialog, so the app carries on without updating.
     */
    fun getPermission(model: VersionModel, dialogInterface: DialogInterface?){
        PermissionUtils.permissionGroup(PermissionConstants.STORAGE).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: MutableList<String>) {
                dialogInterface?.dismiss()
                downloadApk(model)
            }

            override fun onDenied(
                deniedForever: MutableList<String>,
                denied: MutableList<String>
            ) {
                ToastUtils.showShort("拒绝访问文件夹将无法更新app")
                if(model.updateFlag == 1){
                    AppUtils.exitApp()
                }else{
                    dialogInterface?.dismiss()
                }
            }
        }).request()
    }

    /**
     * Downloads model.appUrl into the internal cache as wateraffairs.apk. The progress dialog is
     * shown on prepare and dismissed on success or error, and a successful download starts
     * installation of the saved file.
     */
    fun downloadApk(model: VersionModel){

        GlobalScope.launch(Dispatchers.IO) {
            val uri = model.appUrl
            val savePath = PathUtils.getInternalAppCachePath()
            val listener = object : OnDownLoadListener {
                override fun onDownLoadPrepare(key: String) {
                    progressDialog.setMessage("下载中，请稍后...")
                    progressDialog.show()
                }

                override fun onDownLoadSuccess(key: String, path: String, size: Long) {
                    ToastUtils.showShort("下载成功")
                    progressDialog.dismiss()
                    AppUtils.installApp(path)
                }

                override fun onDownLoadError(key: String, throwable: Throwable) {
                    ToastUtils.showShort("下载失败，" + (throwable.message ?: ""))
                    progressDialog.dismiss()
                }

                override fun onDownLoadPause(key: String) {
                }

                override fun onUpdate(
                    key: String,
                    progress: Int,
                    read: Long,
                    count: Long,
                    done: Boolean
                ) {
                    //下载进度
                }

            }

            DownLoadManager.downLoad("1", uri, savePath, "wateraffairs.apk", true, listener)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_browser
    }

    /**
     * Back first steps through web history, and leaves the activity only when the WebView has no
     * page to go back to.
     */
    override fun onBackPressed() {
        val webView = mAgentWeb?.webCreator?.webView
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only speeds above 500 count. A shake of 620 flips the URL editor between visible and gone,
     * while 480 is ignored.
     */
    override fun onShake(speed: Double) {
        if (speed > 500.0) {
            if (mViewBind.editUrl.visibility == View.VISIBLE) {
                mViewBind.editUrl.visibility = View.GONE
            } else {
                mViewBind.editUrl.visibility = View.VISIBLE
            }
        }
    }
}
