/*
 * Shows a first-run consent screen or, once consent is stored, starts the SDKs and forwards
 * straight to BrowserActivity. initView reads a cached flag under SW_FIRST_JOIN: empty or "NO"
 * sets up the cancel and agree buttons and turns two titles in the consent text into tappable
 * links, while any other value runs the agree path's init sequence without prompting. Agreeing
 * stores "YES" so later launches skip the prompt; cancelling stores "NO" and opens the home
 * screen. The loading and observer hooks from the base class are left empty.
 */
package com.solnovia.waterAffairs.postal

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.evnonix.eventbus.EventBusInitializer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.solnovia.waterAffairs.App
import com.solnovia.waterAffairs.R
import com.solnovia.waterAffairs.databinding.ActivitySplashBinding
import com.solnovia.waterAffairs.utils.CacheUtil
import com.kongzue.dialogx.DialogX
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn

import me.hgj.jetpackmvvm.base.activity.BaseVmVbActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class SplashActivity : BaseVmVbActivity<BaseViewModel, ActivitySplashBinding> () {
    override fun layoutId() = R.layout.activity_splash

    private var mButtonCancel: Button? = null
    private var mButtonSure: Button? = null
    private var mtextView: TextView? = null
    /**
     * Consent text; both link titles below must appear in it verbatim, because their positions are
     * found by searching this string.
     */
    private val privacy =
        "本应用需要联网，获取存储卡内容、电话状态权限、OAID、ANDROID ID、MAC地址信息，部分权限您可以在手机设置中关闭该权限，也可以在使用过程中拒绝权限获取请求，点击“同意”即代表您已了解上述内容并同意隐私政策和用户服务协议。 \n" +
                "根据《常见类型移动互联网应用程序必要个人信息范围规定》示例服务平台APP属于本地生活类，基本功能提供水务相关服务，必要个人信息为：用户移动电话号码，必须需要您提供移动电话号码方可注册并使用。"
    private val privacyPolicyTitle = "隐私政策"
    private val userAgreementTitle = "用户服务协议"
    internal val privacyPolicyUrl = "https://portal.example/mobile/h5/privacyPolicy.html"
    internal val userAgreementUrl = "https://portal.example/mobile/h5/userAgreement.html"

    /**
     * The cached value under this key chooses the path in initView.
     */
    private val sharedPreferencesKey: String = "SW_FIRST_JOIN"

    override fun initView(savedInstanceState: Bundle?) {
        val spStatus = CacheUtil.getData(this, sharedPreferencesKey)
        // An empty result means the question was never answered and is handled the same as an
        // earlier refusal.
        if (spStatus.isEmpty() || spStatus == "NO") {
            mButtonCancel = findViewById<Button>(R.id.buttonCancel)
            // Refusal is stored, then the launcher home screen is started; this activity is not
            // finished, so returning to the app shows the prompt again.
            mButtonCancel?.setOnClickListener { v ->
                CacheUtil.saveData(this, sharedPreferencesKey, "NO")
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            mButtonSure = findViewById<Button>(R.id.buttonSure)
            mButtonSure?.setOnClickListener { v ->
                run {
                    // Same init sequence as the else branch, so on a first run these SDKs start
                    // only after this tap.
                    Utils.init(App.myApp)
                    EventBusInitializer.init(App.myApp)
                    //极光sdk相关
                    JPushInterface.setDebugMode(false)
                    JPushInterface.init(this)
                    JCollectionAuth.setAuth(App.myApp, true)
                    //初始化mmkv
                    MMKV.initialize(this)

                    DialogX.init(this)

                    // Stored before leaving, so the next launch takes the else branch and skips
                    // the prompt.
                    CacheUtil.saveData(this, sharedPreferencesKey, "YES")
                    ActivityUtils.startActivity(BrowserActivity::class.java)
                    finish()
                    flow<Unit> {
                        delay(500)
                    }.flowOn(Dispatchers.Main).launchIn(GlobalScope)
                }
            }

            val textView = findViewById<TextView>(R.id.myTextView)
            //设置文本内容
            val spanString = SpannableString(privacy)

            //找出隐私政策所在位置
            val i1: Int = privacy.indexOf(privacyPolicyTitle, 0, false)
            val i2: Int = privacy.indexOf(userAgreementTitle, 0, false)
            //定义ClickableSpan
            val linkColor = Color.parseColor("#0771C4")
            val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor //设置文字颜色
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    // Opens the page with whatever app handles a VIEW intent for this URL.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl))
                    startActivity(intent)
                }
            }

            val clickableSpan2: ClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor //设置文字颜色
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(userAgreementUrl))
                    startActivity(intent)
                }
            }

            //为文本设置点击和颜色变化
            spanString.setSpan(clickableSpan1, i1, i1 + privacyPolicyTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(clickableSpan2, i2, i2 + userAgreementTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            //点击有效、设置TextView的文本
            textView.text = spanString
            // Without LinkMovementMethod the TextView does not pass taps to the spans, so onClick
            // would never run.
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // Consent was stored earlier, so everything is initialized at once and no prompt is
            // shown.
            Utils.init(App.myApp)
            EventBusInitializer.init(App.myApp)
            //极光sdk相关
            JPushInterface.setDebugMode(false)
            JPushInterface.init(this)
            JCollectionAuth.setAuth(App.myApp, true)
            //初始化mmkv
            MMKV.initialize(this)

            DialogX.init(this)

            ActivityUtils.startActivity(BrowserActivity::class.java)
            finish()
            flow<Unit> {
                delay(500)
            }.flowOn(Dispatchers.Main).launchIn(GlobalScope)
        }
    }

    /**
     * Base-class hooks; this screen shows no loading state and observes no data.
     */
    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun createObserver() {
    }

}
