/*
 * Gives AgentWeb a custom layout: the constructor inflates layout_web_view once, getLayout returns
 * that root, and getWebView looks up the MyWebView inside it by id on each call, returning null if
 * absent.
 */
package com.solnovia.waterAffairs.postal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solnovia.waterAffairs.R;
import com.just.agentweb.IWebLayout;

public class MyWebLayout implements IWebLayout<MyWebView, ViewGroup> {
    ViewGroup viewGroup;
    public MyWebLayout(Context context) {
        viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_web_view, null, false);

    }

    @Override
    public ViewGroup getLayout() {
        return viewGroup;
    }

    @Override
    public MyWebView getWebView() {
        return viewGroup.findViewById(R.id.webView);
    }
}
