// Stands in for AgentWeb's WebChromeClient: unless overridden, a page's file input opens the
// chooser for a result, and the chosen files go through FileCompressor to the page.
package com.just.agentweb

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.just.agentweb.filechooser.FileCompressor

open class WebChromeClient : android.webkit.WebChromeClient() {
    // Set by AgentWeb when the client is given to its web view.
    internal var activity: ComponentActivity? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val registry = activity?.activityResultRegistry
        if (registry == null || filePathCallback == null || fileChooserParams == null) return false
        // Registering the same key again replaces the callback of the previous chooser.
        registry.register("agentweb_file_chooser", ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val uris = data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                ?: data?.data?.let { arrayOf(it) }
            if (result.resultCode == Activity.RESULT_OK && uris != null) {
                FileCompressor.getInstance().compressChooserFiles(uris, filePathCallback)
            } else {
                filePathCallback.onReceiveValue(null)
            }
        }.launch(fileChooserParams.createIntent())
        return true
    }
}
