/*
 * Checks the app's push entry points with the SDK replaced by stubs. JPushBackService is started
 * with a NOTIFICATION_OPENED intent, and TalkReceiver is handed the SDK broadcast actions.
 * opened() covers two cases: with the browser alive, the extra reaches the page as a
 * _goMessageInfo call and the badge is cleared; once the browser is destroyed, the extra travels
 * in a new BrowserActivity intent as browserEvent. talk() checks the log line written for each
 * action.
 */
package com.solnovia.waterAffairs.service

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.solnovia.waterAffairs.R
import com.solnovia.waterAffairs.launchBrowser
import com.solnovia.waterAffairs.postal.BrowserActivity
import com.solnovia.waterAffairs.postal.MyWebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val jp = "cn.jpush.android.intent."

    /**
     * create() and then startCommand() deliver the intent to onStartCommand, and idling the main
     * looper lets any work posted from the service run.
     */
    private fun open(extra: String) {
        Robolectric.buildService(JPushBackService::class.java,
            Intent(jp + "NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extra)).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun opened() {
        val c = launchBrowser()
        val web = c.get().findViewById<MyWebView>(R.id.webView)
        shadowOf(app).clearNextStartedActivities()
        JPushInterface.setBadgeNumber(app, 3)
        assertTrue(ActivityUtils.isActivityExistsInStack(BrowserActivity::class.java))
        open("{\"id\":1}")
        assertEquals(0, JPushInterface.badgeNumber)
        assertEquals(BrowserActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The extra is passed as a single JSON-quoted string argument, which is why the quotes are
        // escaped twice.
        assertEquals("_goMessageInfo(\"{\\\"id\\\":1}\")", shadowOf(web).lastEvaluatedJavascript)
        // Destroying the activity takes it out of the stack, so the next open must start a new
        // one.
        c.pause().stop().destroy()
        open("{\"id\":2}")
        assertEquals("{\"id\":2}", shadowOf(app).nextStartedActivity.getStringExtra("browserEvent"))
    }

    @Test fun talk() {
        val said = linkedMapOf("REGISTRATION" to "JPush 用户注册成功", "MESSAGE_RECEIVED" to "接受到推送下来的自定义消息",
            "NOTIFICATION_RECEIVED" to "接受到推送下来的通知", "NOTIFICATION_OPENED" to "用户点击打开了通知")
        // Delivered as broadcasts; the linked map keeps the order in which the log lines must
        // appear.
        said.keys.forEach { app.sendBroadcast(Intent(jp + it)) }
        shadowOf(Looper.getMainLooper()).idle()
        // An unknown action is given straight to onReceive, to check the fallback log line.
        TalkReceiver().onReceive(app, Intent("x.y"))
        assertEquals(said.values + "Unhandled intent - x.y", ShadowLog.getLogsForTag(TalkReceiver.TAG).map { it.msg })
    }
}
