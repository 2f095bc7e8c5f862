package com.solnovia.waterAffairs.postal

import android.Manifest.permission.*
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.hardware.*
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.*
import com.evnonix.eventbus.core.EventBusCore
import com.evnonix.eventbus.store.ApplicationScopeViewModelProvider
import com.solnovia.waterAffairs.*
import com.solnovia.waterAffairs.ext.BrowserEvent
import com.solnovia.waterAffairs.model.VersionModel
import com.solnovia.waterAffairs.service.AndroidInterface
import com.solnovia.waterAffairs.utils.CacheUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: BrowserActivity
    private val w get() = a.findViewById<MyWebView>(R.id.webView)!!
    private val sw get() = shadowOf(w)
    private fun go(x: Intent.() -> Unit = {}) = launchBrowser(x).also { a = it.get() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun js(m: String) = assertEquals("_goMessageInfo(\"$m\")", sw.lastEvaluatedJavascript)

    @Config(shadows = [WebDebugShadow::class])
    @Test fun opens() {
        JPushInterface.setBadgeNumber(app, 3)
        go()
        assertEquals("https://portal.example/mobile", sw.lastLoadedUrl)
        w.settings.run { assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && !supportZoom() && !mediaPlaybackRequiresUserGesture) }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.settings.mixedContentMode)
        assertEquals(false, WebDebugShadow.enabled)
        assertEquals(0, JPushInterface.badgeNumber)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(a).lastRequestedPermission.requestedPermissions)
        val splash = a.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(1) as ImageView
        thread { (sw.getJavascriptInterface("android") as AndroidInterface).closeLaunch() }.join()
        idle()
        assertNull(splash.parent)
        go()
        assertNull(shadowOf(a).lastRequestedPermission)
    }

    @Test fun urlBar() {
        val sm = shadowOf(app.getSystemService(SensorManager::class.java))
        val s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sm::addSensor)
        go()
        val u = "http://127.0.0.1/x"
        val e = a.findViewById<EditText>(R.id.editUrl)!!
        e.setText(u)
        e.onEditorAction(2)
        assertEquals(u, sw.lastLoadedUrl)
        assertEquals(listOf(0, 0, 8, 8, 0), listOf(0 to 0f, 100 to 4.9999f, 200 to 10f, 250 to 0f, 300 to 0f).map { (t, v) ->
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setTimestamp(t * 1000000L).setValues(floatArrayOf(v, 0f, 0f)).build())
            e.visibility
        })
        go()
        assertEquals(u, a.findViewById<EditText>(R.id.editUrl)!!.text.toString())
    }

    @Test fun logout() {
        go()
        CacheUtil.setUserToken("t")
        fun press(b: Int, l: String) = exits {
            a.findViewById<View>(R.id.logout)!!.performClick()
            idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            d.getButton(b).run { assertEquals(l, text); performClick() }
            idle()
            assertFalse(d.isShowing)
        }
        assertFalse(press(-2, "取消"))
        assertEquals("t", CacheUtil.getUserToken())
        assertTrue(press(-1, "确定"))
        assertEquals("", CacheUtil.getUserToken())
    }

    @Test fun back() {
        go()
        for (b in listOf(true, false)) {
            sw.setCanGoBack(b)
            a.onBackPressed()
            assertEquals(1, sw.goBackInvocations)
            assertEquals(!b, a.isFinishing)
        }
    }

    @Test fun message() {
        val c = go { putExtra("browserEvent", "x") }
        sw.webViewClient.onPageFinished(w, "")
        assertTrue(waitFor { sw.lastEvaluatedJavascript == "_goMessageInfo(\"x\")" })
        fun post(m: String) { ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java).postEvent(BrowserEvent::class.java.name, BrowserEvent(m), 0); idle() }
        post("m")
        js("m")
        c.pause().stop()
        post("n")
        js("m")
        c.start()
        idle()
        js("n")
    }

    @Test fun chooser() {
        go()
        val u = Uri.parse("content://f/1")
        var got: Array<Uri>? = null
        assertTrue(sw.webChromeClient!!.onShowFileChooser(w, { got = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = 0
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }))
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, i.action)
        shadowOf(a).receiveResult(i, RESULT_OK, Intent().setData(u))
        idle()
        assertArrayEquals(arrayOf(u), got)
    }

    @Test fun update() {
        go()
        File(TestServer.folder, "u.apk").writeText("apk")
        fun m(f: Int, n: String = "u.apk") = VersionModel("", "", "", TestServer.server.baseUrl + "sw-cloud/file-service/operation/getFile/" + n, f, "")
        fun d() = AlertDialog.Builder(a).show()
        val p = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val d = d()
        shadowOf(app).grantPermissions(*p)
        a.getPermission(m(0), d)
        assertFalse(d.isShowing)
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        assertSame(a.progressDialog, ShadowDialog.getLatestDialog())
        assertFalse(a.progressDialog.isShowing)
        assertEquals("apk", File(PathUtils.getInternalAppCachePath(), "wateraffairs.apk").readText())
        val toasts = ShadowToast.shownToastCount()
        a.downloadApk(m(0, "none"))
        assertTrue(waitFor { ShadowToast.shownToastCount() > toasts })
        assertFalse(a.progressDialog.isShowing)
        shadowOf(app).denyPermissions(*p)
        fun deny(f: Int, d: AlertDialog) = exits {
            a.getPermission(m(f), d)
            Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().onRequestPermissionsResult(1, p, intArrayOf(-1, -1))
            assertFalse(d.isShowing)
        }
        assertFalse(deny(0, d()))
        assertTrue(deny(1, d()))
    }

    @Test fun allFilesAccess() {
        go()
        a.requestAllFilesAccess()
        idle()
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION to "package:${a.packageName}", i.action to i.dataString)
        val f = a.supportFragmentManager
        assertNotNull(f.findFragmentByTag("GhostFragment"))
        shadowOf(a).receiveResult(i, RESULT_OK, null)
        idle()
        assertNull(f.findFragmentByTag("GhostFragment"))
    }

    @Test fun ssl() {
        go()
        var n = 0
        sw.webViewClient.onReceivedSslError(w, object : SslErrorHandler() { override fun cancel() { n++ } }, null)
        assertEquals(1, n)
    }
}
