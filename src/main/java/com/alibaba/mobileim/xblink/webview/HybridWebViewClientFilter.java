/*
 * Base class for the pluggable interceptors that HybridWebViewClient asks in
 * shouldInterceptRequest. Each hook defaults to doing nothing, so a subclass overrides only what
 * it needs, and each filter carries a priority used to order the filter list.
 */
package com.alibaba.mobileim.xblink.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

import com.alibaba.mobileim.xblink.util.SimplePriorityList;

public abstract class HybridWebViewClientFilter implements SimplePriorityList.PriorityInterface {

    /**
     * 优先级，用于过滤器列表的排列
     */
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_MEDIUM = PRIORITY_HIGH + 1;
    public static final int PRIORITY_LOW = PRIORITY_MEDIUM + 1;


    /**
     * For webviewclient
     */
    public boolean shouldOverrideUrlLoading(XBHybridWebView view, String url){
        return false;
    }
    public WebResourceResponse shouldInterceptRequest(XBHybridWebView view, String url){
        // Returning null lets the next filter, and then the cache, handle the request.
        return null;
    }
    public void onPageStarted(XBHybridWebView view, String url, Bitmap favicon){
    }
    public void onPageFinished(XBHybridWebView view, String url){
    }
    public void onReceivedError(XBHybridWebView view, int errorCode, String description, String failingUrl){
    }

    /**
     * For PriorityInterface
     */
    @Override
    public int getPriority() {
        // Filters that don't override this share the middle rank, 2, between HIGH (1) and LOW (3).
        return PRIORITY_MEDIUM;
    }
}
