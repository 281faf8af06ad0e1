/*
 * Turns on JavaScript and DOM storage in the settings of every instance, since both constructors
 * run through the two-argument one.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A web view with script and storage turned on.
 */
public class WxWebView extends WebView {

    public WxWebView(Context context) {
        this(context, null);
    }

    public WxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
