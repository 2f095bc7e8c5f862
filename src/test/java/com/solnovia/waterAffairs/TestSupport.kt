package com.solnovia.waterAffairs

import android.content.Intent
import android.os.Looper
import com.solnovia.waterAffairs.postal.BrowserActivity
import com.solnovia.waterAffairs.postal.SplashActivity
import fileservice.FileServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.security.Permission

/** The loopback file service of stubs/, one for the test JVM (ApiService reads its URL once). */
object TestServer {
    val folder = Files.createTempDirectory("files").toFile()
    val server = FileServer(folder).apply { start() }
}

/** Runs the main looper until [done] holds, letting background work go on between runs. */
fun waitFor(done: () -> Boolean): Boolean {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(25)
    }
    return false
}

private class ExitCalled : SecurityException()

/** True when [block] reaches System.exit (AppUtils.exitApp), which is stopped to keep the JVM. */
@Suppress("DEPRECATION", "removal")
fun exits(block: () -> Unit): Boolean {
    val old = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ExitCalled()
    })
    try {
        block()
        shadowOf(Looper.getMainLooper()).idle()
    } catch (e: ExitCalled) {
        return true
    } finally {
        System.setSecurityManager(old)
    }
    return false
}

/** Launches the app as after consent: SplashActivity starts the SDKs, then BrowserActivity. */
fun launchBrowser(extras: Intent.() -> Unit = {}): ActivityController<BrowserActivity> {
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences("SW_FIRST_JOIN", 0).edit().putString("SW_FIRST_JOIN", "YES").commit()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val intent = shadowOf(splash).nextStartedActivity.apply(extras)
    return Robolectric.buildActivity(BrowserActivity::class.java, intent).setup()
}
