package com.solnovia.waterAffairs

import android.Manifest.permission.*
import android.app.ProgressDialog
import android.graphics.Color.*
import android.os.*
import android.text.*
import android.text.style.*
import android.view.*
import android.view.inputmethod.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.*
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.State.*
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.*
import androidx.viewpager2.widget.*
import com.blankj.utilcode.util.*
import com.chad.library.adapter.base.*
import com.chad.library.adapter.base.loadmore.LoadMoreStatus.*
import com.chad.library.adapter.base.module.*
import com.chad.library.adapter.base.viewholder.*
import com.evnonix.eventbus.*
import com.evnonix.eventbus.core.*
import com.evnonix.eventbus.store.ApplicationScopeViewModelProvider.getApplicationScopeViewModel
import com.luck.picture.lib.basic.*
import com.luck.picture.lib.config.*
import com.luck.picture.lib.entity.*
import com.luck.picture.lib.utils.DoubleUtils
import com.solnovia.waterAffairs.R.id.*
import com.solnovia.waterAffairs.databinding.*
import com.solnovia.waterAffairs.ext.*
import com.solnovia.waterAffairs.model.*
import com.solnovia.waterAffairs.postal.*
import com.solnovia.waterAffairs.utils.*
import kotlinx.coroutines.*
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.awt.image.*
import java.io.*
import java.util.*
import javax.imageio.*

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    private fun ver(flag: Int, url: String = "") = VersionModel("1", "修复", "2", url, flag, "")
    private fun TextView?.s() = this?.text.toString()

    class A(d: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text_choice, d), LoadMoreModule {
        override fun convert(h: BaseViewHolder, i: String) {}
    }

    class Owner(s: Lifecycle.State) : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = s }
    }

    @Test fun countDown() {
        val tv = TextView(app)
        fun spans() = (tv.text as Spanned).run {
            getSpans(0, length, ForegroundColorSpan::class.java).map { substring(getSpanStart(it), getSpanEnd(it)) to it.foregroundColor }
        }
        val g = parseColor("#01763a")
        countDownText(tv, 183845)
        assertEquals("剩余2天3小时4分5秒", tv.s())
        assertEquals(listOf("2" to g, "3" to g, "4" to g, "5" to g), spans())
        countDownText(tv, 0)
        assertEquals("剩余0分0秒", tv.s())
        assertEquals(listOf("0" to RED, "0" to RED), spans())
    }

    @Test fun listData() {
        val l = arrayListOf<String>()
        val a = A(l).apply { loadMoreModule.setOnLoadMoreListener {} }
        RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); adapter = a }
        val srl = SwipeRefreshLayout(app).apply { isRefreshing = true }
        setListDataBackFunction(l, BaseListModel(1, 2, listOf("a", "b"), "", 3, false), a, srl)
        assertEquals(End, a.loadMoreModule.loadMoreStatus)
        assertFalse(srl.isRefreshing)
        setListDataBackFunction(l, BaseListModel(2, 2, listOf("c"), "", 3, true), a)
        assertEquals(Complete, a.loadMoreModule.loadMoreStatus)
        assertEquals(listOf("a", "b", "c"), a.data)
        assertEquals(1, a.emptyLayout?.childCount)
    }

    @Test fun update() {
        val act = launchBrowser().get()
        var got = 0
        fun show(flag: Int) = updateDialog(act, ver(flag)) { got++ }.let { ShadowDialog.getLatestDialog() as AlertDialog }
        fun AlertDialog.tap(b: Int, deny: Boolean = false) = exits {
            getButton(b).performClick()
            if (deny) Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity)
                .setup().get().onRequestPermissionsResult(1, perms, intArrayOf(-1, -1))
        }
        shadowOf(app).grantPermissions(*perms)
        show(1).run {
            assertEquals("修复", findViewById<TextView>(android.R.id.message).s())
            assertFalse(tap(-1) || got != 1 || isShowing)
        }
        show(0).run { assertFalse(tap(-2) || isShowing) }
        shadowOf(app).denyPermissions(*perms)
        show(0).run { assertFalse(tap(-1, true) || isShowing) }
        assertTrue(show(1).tap(-1, true))
        assertTrue(show(1).tap(-2))
        assertEquals(1, got)
    }

    @Test fun download() {
        val act = launchBrowser().get()
        shadowOf(app).grantPermissions(*perms)
        File(TestServer.folder, "h4.apk").writeBytes(ByteArray(3000))
        val pd = ProgressDialog(act)
        getPermission({ downloadApk(ver(0, TestServer.server.baseUrl + "sw-cloud/file-service/operation/getFile/h4.apk"), pd) }, {}, "STORAGE")
        assertTrue(waitFor { pd in ShadowDialog.getShownDialogs() && !pd.isShowing })
        assertEquals(3000L, File(PathUtils.getInternalAppCachePath(), "fulingpost.apk").length())
        assertEquals("下载成功", ShadowToast.getLatestToast().view?.findViewById<TextView>(android.R.id.message).s())
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
    }

    @Test fun pic() {
        val act = launchBrowser().get()
        val got = mutableListOf<String>()
        setStaticField(DoubleUtils::class.java, "lastClickTime", -1000L)
        picChoice(act) { got += it }
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
        val c = SelectorProviders.getInstance().selectorConfig
        assertTrue(c.compressEngine is ImgCompressEngine && c.maxSelectNum == 1)
        listOf(LocalMedia().apply { isCompressed = true; compressPath = "c"; realPath = "r" },
            LocalMedia().apply { realPath = "r"; path = "p" }, LocalMedia().apply { path = "p" })
            .forEach { c.onResultCallListener.onResult(arrayListOf(it)) }
        assertEquals(listOf("c", "r", "p"), got)
    }

    @Test fun compress() {
        val f = File(app.cacheDir, "big.png")
        ImageIO.write(BufferedImage(250, 250, 1).apply { setRGB(0, 0, 250, 250, Random(1).ints(62500).toArray(), 0, 250) }, "png", f)
        assertTrue(f.length() > 102400)
        val local = LocalMedia().apply { path = f.path }
        val web = LocalMedia().apply { path = "http://h/a.jpg" }
        val got = mutableListOf<List<Boolean>>()
        ImgCompressEngine().onStartCompress(app, arrayListOf(web, local)) { l -> got.add(l.map { it.isCompressed }) }
        assertTrue(waitFor { got.isNotEmpty() })
        Thread.sleep(300); waitFor { true }
        assertEquals(listOf(listOf(false, true)), got)
        assertTrue(local.compressPath != f.path && File(local.compressPath).exists())
    }

    @Test fun pagerAndKeyboard() {
        val act = launchBrowser().get()
        val host = Fragment().also { act.supportFragmentManager.beginTransaction().add(it, "h").commitNow() }
        val vp = ViewPager2(act).init(host, arrayListOf(Fragment(), Fragment()), false)
        assertFalse(vp.isUserInputEnabled)
        assertEquals(2, vp.adapter?.itemCount)
        val imm = act.getSystemService(InputMethodManager::class.java)!!
        act.findViewById<EditText>(editUrl).also { shadowOf(act).setCurrentFocus(it); imm.showSoftInput(it, 0) }
        hideSoftKeyboard(act)
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test fun storage() {
        val act = launchBrowser().get()
        setLocalStorage("h8", "v")
        assertEquals("v", getLocalStorage("h8"))
        assertNull(getLocalStorage("h8-none"))
        CacheUtil.run {
            setUserToken("t"); setUserName("n"); userCarNum = "c"; userArea = "a"
            assertEquals(listOf("t", "n", "c", "a"), listOf(getUserToken(), getUserName(), userCarNum, userArea))
            saveData(act, "h8", "d")
            assertEquals("d", getData(act, "h8"))
            clearData(act, "h8")
            assertEquals("", getData(act, "h8"))
        }
    }

    @Test fun upload() {
        val fs = listOf("a.png", "b.txt").map { File(app.cacheDir, it).apply { writeText(it) } }
        fun MultipartBody.ps() = parts().map { "${it.headers()?.get("Content-Disposition")} ${it.body().contentType()}" }
        fun exp(f: File) = "form-data; name=\"fileName\"; filename=\"${f.name}\" image/jpg"
        assertEquals(listOf(exp(fs[0])), UploadUtils.uploadSingleFile(fs[0].path).ps())
        assertEquals(fs.map(::exp), UploadUtils.uploadFiles(fs.map { it.path }).ps())
    }

    @Test fun parcel() {
        val m = UserInfoModel("t", "l", "w", null, "c", 1, 2)
        val p = Parcel.obtain().apply { m.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(m, UserInfoModel.createFromParcel(p))
    }

    @Test fun bindings() {
        val i = LayoutInflater.from(app)
        val s = ActivitySplashBinding.inflate(i)
        val b = ActivityBrowserBinding.inflate(i)
        assertEquals(listOf(edit_fail, checkbox, webView, myTextView, buttonCancel, buttonSure, editUrl, logout, webContent),
            listOf(DialogEditBinding.inflate(i).editFail, ItemTextChoiceBinding.inflate(i).checkbox, LayoutWebViewBinding.inflate(i).webView,
                s.myTextView, s.buttonCancel, s.buttonSure, b.editUrl, b.logout, b.webContent).map { it.id })
        assertNotNull(EmptyListViewBinding.inflate(i).root)
        val e = assertThrows(NullPointerException::class.java) { DialogEditBinding.bind(LinearLayout(app)) }
        assertEquals("Missing required view with ID: com.solnovia.waterAffairs:id/edit_fail", e.message)
    }

    @Test fun bus() {
        EventBusInitializer.init(app)
        val bus = getApplicationScopeViewModel(EventBusCore::class.java)
        assertSame(bus, getApplicationScopeViewModel(EventBusCore::class.java))
        val got = mutableListOf<String>()
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        fun obs(o: Owner, tag: String, sticky: Boolean) =
            bus.observeEvent<String>(o, "e", STARTED, Dispatchers.Main, sticky) { got += tag + it }
        bus.postEvent("e", "0", 0); bus.postEvent("e", "1", 0); idle()
        val late = Owner(CREATED)
        Owner(STARTED).let { obs(it, "s", true); obs(it, "n", false) }
        obs(late, "c", true); idle()
        assertEquals(listOf("s1"), got)
        bus.postEvent("e", "2", 0); idle()
        assertEquals(listOf("n2", "s1", "s2"), got.sorted())
        late.lifecycle.currentState = STARTED; idle()
        assertEquals(listOf("c2", "n2", "s1", "s2"), got.sorted())
    }

    @Test fun fixedContext() {
        val v = Build.VERSION::class.java
        val old = Build.VERSION.SDK_INT
        val same = listOf(21, 22, 35).map { setStaticField(v, "SDK_INT", it); MyWebView.getFixedContext(app) === app }
        setStaticField(v, "SDK_INT", old)
        assertEquals(listOf(false, false, true), same)
    }
}
