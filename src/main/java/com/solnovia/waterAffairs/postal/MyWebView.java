/*
 * An AgentWebView whose two constructors both pass the incoming context through getFixedContext
 * first, so views built in code and views built from XML attributes get the same context handling.
 */
package com.solnovia.waterAffairs.postal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

import com.just.agentweb.AgentWebView;

/**
 * @section 网页容器
 * @endsection */
public class MyWebView extends AgentWebView {
    public MyWebView(Context context) {
        super(getFixedContext(context));
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    // On API 21 and 22 the view gets a context with a default configuration.
    public static Context getFixedContext(Context context) {
        // Only these two API levels are matched; on every other level the caller's context is
        // returned unchanged.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            return context.createConfigurationContext(new Configuration());
        return context;
    }
}
