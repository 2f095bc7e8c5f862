// Stands in for AgentWeb (com.just.agentweb): puts an IWebLayout's web view into a parent, with the
// clients and JavaScript objects given to the builder, and offers the helpers BrowserActivity calls.
package com.just.agentweb

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import org.json.JSONObject

class AgentWeb private constructor(b: Builder) {
    enum class SecurityType { DEFAULT_CHECK }

    private val webView: WebView = b.webLayout!!.getWebView()
    val webCreator = WebCreator(webView)
    val jsInterfaceHolder = JsInterfaceHolder(webView)
    val jsAccessEntrace = JsAccessEntrace(webView)
    val agentWebSettings = AgentWebSettings(webView.settings)
    val urlLoader = UrlLoader(webView)
    val webLifeCycle = WebLifeCycle(webView)

    init {
        b.parent!!.addView(b.webLayout!!.getLayout(), b.layoutParams)
        webView.webViewClient = b.webViewClient ?: WebViewClient()
        webView.webChromeClient = (b.webChromeClient ?: WebChromeClient()).also { it.activity = b.activity }
        b.javaObjects.forEach { (name, obj) -> jsInterfaceHolder.addJavaObject(name, obj) }
    }

    /**
     * Returns this same object; AgentWeb's ready() returns a PreAgentWeb that does set-up before
     * go.
     */
    fun ready(): AgentWeb = this

    fun go(url: String): AgentWeb = apply { urlLoader.loadUrl(url) }

    class Builder internal constructor(internal val activity: ComponentActivity) {
        internal var parent: ViewGroup? = null
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var webLayout: IWebLayout<*, *>? = null
        internal var webChromeClient: WebChromeClient? = null
        internal var webViewClient: WebViewClient? = null
        internal val javaObjects = LinkedHashMap<String, Any>()

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) =
            apply { this.parent = parent; this.layoutParams = layoutParams }
        // No progress indicator is drawn, so there is nothing to close.
        fun closeIndicator() = this
        fun setWebChromeClient(client: WebChromeClient) = apply { webChromeClient = client }
        fun addJavascriptInterface(name: String, obj: Any) = apply { javaObjects[name] = obj }
        /**
         * The given type is ignored here, while AgentWeb's builder keeps it and applies its
         * security checks to the added JavaScript objects.
         */
        fun setSecurityType(type: SecurityType) = this
        fun setWebLayout(layout: IWebLayout<*, *>) = apply { webLayout = layout }
        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }
        fun createAgentWeb() = AgentWeb(this)
    }

    class WebCreator(val webView: WebView)

    class AgentWebSettings(val webSettings: WebSettings)

    class UrlLoader(private val webView: WebView) {
        fun loadUrl(url: String) = webView.loadUrl(url)
    }

    class JsInterfaceHolder(private val webView: WebView) {
        // An object added under a name already in use replaces the earlier one.
        fun addJavaObject(name: String, obj: Any) {
            webView.removeJavascriptInterface(name)
            webView.addJavascriptInterface(obj, name)
        }
    }

    class JsAccessEntrace(private val webView: WebView) {
        private val mainHandler = Handler(Looper.getMainLooper())

        // Runs method("p1","p2",...) in the page; each parameter is JSON-quoted, a null one is null.
        fun quickCallJs(method: String, vararg params: String?) {
            val js = params.joinToString(",", "$method(", ")") { if (it == null) "null" else JSONObject.quote(it) }
            if (Looper.myLooper() == Looper.getMainLooper()) webView.evaluateJavascript(js, null)
            else mainHandler.post { webView.evaluateJavascript(js, null) }
        }
    }

    /**
     * Only onDestroy exists here; AgentWeb's WebLifeCycle also has onPause and onResume.
     */
    class WebLifeCycle(private val webView: WebView) {
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: ComponentActivity) = Builder(activity)
    }
}
