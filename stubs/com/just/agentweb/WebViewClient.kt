// Stands in for AgentWeb's WebViewClient: the platform client, for BrowserActivity to extend.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
