package com.solnovia.waterAffairs.postal;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records what the browser asks of WebView content debugging, which Robolectric's shadow drops. */
@Implements(WebView.class)
public class WebDebugShadow extends ShadowWebView {
    static Boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean on) {
        enabled = on;
    }
}
