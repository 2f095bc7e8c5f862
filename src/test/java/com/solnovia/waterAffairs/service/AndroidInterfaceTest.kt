/*
 * Exercises the JavaScript bridge that the browser page reaches as "android", under Robolectric
 * and against TestServer's local HTTP server. up() launches the browser, points the stored
 * download base URL at that server, clears the record of started activities, and takes the
 * AndroidInterface back out of the web view's shadow, so each test calls the bridge methods
 * directly. Because download results show up asynchronously, opened() and the toast checks poll
 * with waitFor. allFiles() and serve() prepare storage access and files to fetch, while session()
 * runs a one-off server of its own to capture the Cookie header sent.
 */
package com.solnovia.waterAffairs.service

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.solnovia.waterAffairs.R
import com.solnovia.waterAffairs.TestServer
import com.solnovia.waterAffairs.ext.getLocalStorage
import com.solnovia.waterAffairs.ext.setLocalStorage
import com.solnovia.waterAffairs.launchBrowser
import com.solnovia.waterAffairs.postal.MyWebView
import com.solnovia.waterAffairs.utils.AppConstants
import com.solnovia.waterAffairs.waitFor
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AndroidInterfaceTest {
    /**
     * A getter, so each read gives the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val base = TestServer.server.baseUrl
    private lateinit var a: Activity
    private lateinit var b: AndroidInterface

    @Before fun up() {
        a = launchBrowser().get()
        // Stored before each test so the bridge's download requests reach the test server.
        setLocalStorage(AppConstants.downloadUrl, base)
        // Launching the browser records activity starts of its own; clearing them means later
        // nextStartedActivity checks see only what the bridge starts.
        shadowOf(app).clearNextStartedActivities()
        // The shadow keeps each object added under a JavaScript name; the cast fails the test
        // unless "android" holds an AndroidInterface.
        b = shadowOf(a.findViewById<MyWebView>(R.id.webView)).getJavascriptInterface("android") as AndroidInterface
    }

    /**
     * Text of the latest toast, read through the platform message view; null when there is no
     * toast or its view is not a ViewGroup.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? ViewGroup)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Polls until some activity start is recorded and returns it; i stays null if none appears by
     * the time waitFor returns, and the callers' !! then fails.
     */
    private fun opened(): Intent? {
        var i: Intent? = null
        waitFor { i = shadowOf(app).nextStartedActivity; i != null }
        return i
    }

    /**
     * Mounts a fake external storage and sets this app's all-files-access app op to allowed or
     * errored; downloadFile() with false must lead to the all-files settings screen.
     */
    private fun allFiles(on: Boolean) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("sd")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    /**
     * The file's content is its own name, so a downloaded copy can be matched by reading its text.
     */
    private fun serve(name: String) = File(TestServer.folder, name).apply { writeText(name) }

    @Test fun callPhone() {
        // With both permissions granted, the call starts a tel: intent straight away.
        shadowOf(app).grantPermissions(CALL_PHONE, READ_PHONE_STATE)
        b.callPhone("10086")
        assertEquals("tel:10086", shadowOf(app).nextStartedActivity.data.toString())
        shadowOf(app).denyPermissions(CALL_PHONE, READ_PHONE_STATE)
        b.callPhone("10086")
        // When the permissions are denied, the request goes through UtilsTransActivity; building
        // it from the started intent and answering -1 (denied) for every permission stands in for
        // the user refusing.
        val t = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val r = shadowOf(t).lastRequestedPermission
        t.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size) { -1 })
        assertEquals("拒绝访问电话将无法拨打电话", toast())
        // ?. because after a refusal no activity may have been started at all.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(app).nextStartedActivity?.action)
    }

    @Test fun downloadFile() {
        allFiles(false)
        b.downloadFile("a.pdf")
        // Idles the main looper so work posted by the bridge runs before the settings intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).nextStartedActivity.action)
        allFiles(true)
        serve("a.pdf")
        // Reads apiService here, while the stored downloadUrl still holds base, before it is
        // blanked on the next line.
        apiService.hashCode()
        setLocalStorage(AppConstants.downloadUrl, "")
        // Blanking first shows that setDownloadUrl itself writes the stored URL.
        b.setDownloadUrl(base)
        assertEquals(base, getLocalStorage(AppConstants.downloadUrl))
        b.downloadFile("a.pdf")
        // The newest running dialog must be the progress message shown while the file downloads.
        val d = BaseDialog.getRunningDialogList().last() as MessageDialog
        assertEquals("下载中，请稍后...", d.message)
        val i = opened()!!
        // A content: URI means the file is handed over through a provider, not as a raw file path.
        assertEquals("content", i.data!!.scheme)
        assertEquals("a.pdf", File(PathUtils.getExternalDownloadsPath(), "a.pdf").readText())
        // The progress dialog must be closed once the file has been opened.
        assertFalse(d.isShow)
        // A key the server has no file for must end in the failure toast, with its own progress
        // dialog closed.
        b.downloadFile("none")
        val n = BaseDialog.getRunningDialogList().last() as MessageDialog
        assertTrue(waitFor { toast() == "获取下载链接失败" && !n.isShow })
    }

    @Test fun downloadUrls() {
        allFiles(true)
        val url = base + AppConstants.FILEDOWNLOADURL
        serve("b.txt")
        // The saved name comes from the second argument, so b.txt's contents must land in c.txt.
        b.downloadFullUrl(url + "b.txt", "c.txt")
        assertEquals(Intent.ACTION_VIEW, opened()!!.action)
        assertEquals("b.txt", File(PathUtils.getExternalDownloadsPath(), "c.txt").readText())
        b.downloadFullUrl(url + "none", "d.txt")
        assertTrue(waitFor { toast()?.startsWith("下载失败") == true })
        serve("u.apk")
        // APK downloads are saved in the app cache as swPackage.apk and opened with the
        // package-archive MIME type.
        b.downloadFileAPK(url + "u.apk")
        assertEquals("application/vnd.android.package-archive", opened()!!.type)
        assertEquals("u.apk", File(PathUtils.getInternalAppCachePath(), "swPackage.apk").readText())
    }

    @Test fun session() {
        b.setSessionId("s1")
        assertEquals("s1", b.getSessionId())
        val cookies = mutableListOf<String>()
        // Port 0 lets the system choose a free loopback port, which is read back through
        // s.address.
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex ->
            cookies += ex.requestHeaders.getFirst("Cookie") ?: ""
            // A minimal successful body, so getDownloadUrl completes without an error.
            val r = """{"errorCode":0,"errorMessage":"","data":[]}""".toByteArray()
            ex.sendResponseHeaders(200, r.size.toLong())
            ex.responseBody.use { it.write(r) }
        }
        s.start()
        try {
            // A fresh client built by NetworkApi against the one-off server, so the only cookie it
            // can send is the session set above.
            val api = NetworkApi.INSTANCE.getApi(ApiService::class.java, "http://127.0.0.1:${s.address.port}/")
            runBlocking { api.getDownloadUrl(hashMapOf()) }
        } finally { s.stop(0) }
        // Exactly one request arrived, and it carried only the session cookie.
        assertEquals(listOf("CCS_SESSION_ID=s1"), cookies)
    }

    @Test fun plain() {
        assertTrue(b.checkAppInstalled(app.packageName))
        assertFalse(b.checkAppInstalled("no.such.app"))
        assertEquals("1", b.getVersionCode())
        assertEquals(JPushInterface.getRegistrationID(app), b.getRegistrationID())
        assertTrue(b.getRegistrationID().isNotEmpty())
        val root = a.findViewById<FrameLayout>(android.R.id.content)
        // Counts ImageView children of the content root, which is how the launch image is detected
        // here.
        fun splash() = (0 until root.childCount).count { root.getChildAt(it) is ImageView }
        assertEquals(1, splash())
        b.closeLaunch()
        // closeLaunch's effect is checked only after the main looper is idled, so any work it
        // posts has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, splash())
    }
}
