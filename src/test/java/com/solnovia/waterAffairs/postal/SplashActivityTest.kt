/*
 * Drives the splash screen under Robolectric through its consent flow and checks what each answer
 * leaves behind. Each test builds a fresh SplashActivity with launch(), and the answer is read
 * back from the SW_FIRST_JOIN preference, which lasts across launches within one test. consent()
 * checks the two links in the notice text and then declines. agree() accepts. later() presets YES
 * and expects the browser to open at once. opened() is the shared check: the activity is
 * finishing, BrowserActivity was started, the libraries were given the application, and a push
 * registration ID exists.
 */
package com.solnovia.waterAffairs.postal

import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.Utils
import com.evnonix.eventbus.EventBusInitializer
import com.kongzue.dialogx.interfaces.BaseDialog
import com.solnovia.waterAffairs.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Robolectric's application for the running test, whose preferences and started-activity
     * record the checks below read.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * are in place when this returns.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    /**
     * Reads the stored consent answer; an empty string means no answer was ever written.
     */
    private fun joined() = app.getSharedPreferences("SW_FIRST_JOIN", 0).getString("SW_FIRST_JOIN", "")
    private fun text(a: SplashActivity) = a.findViewById<TextView>(R.id.myTextView)!!

    private fun opened(a: SplashActivity) {
        assertTrue(a.isFinishing)
        assertEquals(BrowserActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // All three libraries must hold this same application object; the lists are compared item
        // by item with equals.
        assertEquals(listOf(app, app, app), listOf(Utils.getApp(), EventBusInitializer.application, BaseDialog.getApplicationContext()))
        // A non-empty ID shows push set-up ran once consent was known.
        assertNotEquals("", JPushInterface.getRegistrationID(app))
    }

    @Test fun consent() {
        val a = launch()
        val t = text(a)
        val s = t.text as Spanned
        assertTrue(t.movementMethod is LinkMovementMethod)
        // Maps each link word in the notice to the URL its click must open with ACTION_VIEW.
        for ((w, u) in mapOf("隐私政策" to a.privacyPolicyUrl, "用户服务协议" to a.userAgreementUrl)) {
            val o = s.indexOf(w)
            // single() fails the test unless exactly one ClickableSpan covers the word.
            val c = s.getSpans(o, o + w.length, ClickableSpan::class.java).single()
            // updateDrawState writes the link style into a fresh paint, so its colour and
            // underline flag can be compared.
            val p = TextPaint().also(c::updateDrawState)
            assertEquals(Color.parseColor("#0771C4") to false, p.color to p.isUnderlineText)
            c.onClick(t)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to u, i.action to i.dataString)
        }
        // Before any answer, no push registration ID may exist.
        assertEquals("", JPushInterface.getRegistrationID(app))
        a.findViewById<View>(R.id.buttonCancel)!!.performClick()
        assertEquals("NO", joined())
        // Declining sends the user to the home screen instead of on to the browser.
        assertTrue(shadowOf(a).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        // A second launch after NO must show the same notice and stay open, so a refusal is never
        // treated as consent.
        val b = launch()
        assertEquals(t.text.toString(), text(b).text.toString())
        assertFalse(b.isFinishing)
    }

    @Test fun agree() {
        val a = launch()
        a.findViewById<View>(R.id.buttonSure)!!.performClick()
        assertEquals("YES", joined())
        opened(a)
    }

    @Test fun later() {
        app.getSharedPreferences("SW_FIRST_JOIN", 0).edit().putString("SW_FIRST_JOIN", "YES").commit()
        opened(launch())
    }
}
