// Stands in for AgentWeb's IWebLayout: the layout that AgentWeb puts into its parent, and the web view in it.
package com.just.agentweb

import android.view.ViewGroup
import android.webkit.WebView

interface IWebLayout<T : WebView, V : ViewGroup> {
    fun getLayout(): V
    fun getWebView(): T
}
