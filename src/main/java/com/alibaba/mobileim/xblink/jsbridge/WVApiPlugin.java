package com.alibaba.mobileim.xblink.jsbridge;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

/**
 * A native API that pages call by name through the bridge; one instance serves one web view.
 */
public abstract class WVApiPlugin {

    /**
     * False while the pages' screen is paused; shared by all plugins.
     */
    protected static boolean isAlive = true;

    protected Context mContext;
    protected XBHybridWebView mWebView;

    public void initialize(Context context, XBHybridWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Runs action with its JSON params; false when the plugin has no such action.
     */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        isAlive = false;
    }

    public void onResume() {
        isAlive = true;
    }

    public void onDestroy() {
    }
}
