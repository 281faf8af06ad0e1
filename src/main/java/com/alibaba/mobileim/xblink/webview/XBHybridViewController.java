/*
 * Wraps one hybrid web view in a frame layout and passes a few calls through to it. init must run
 * first to create the web view. Until then, and again after destroy, every other method does
 * nothing, and getWebview returns null.
 */
package com.alibaba.mobileim.xblink.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.mobileim.xblink.filter.UrlFilter;

/**
 * The view a hybrid screen shows: its web view, with room for the loading and error views.
 */
public class XBHybridViewController extends FrameLayout {

    private XBHybridWebView mWebView;

    public XBHybridViewController(Context context) {
        super(context);
    }

    public void init(ParamsParcelable params) {
        mWebView = new XBHybridWebView(getContext());
        if (params != null) {
            // Without params the web view keeps its own default, with the bridge enabled.
            mWebView.setJsbridgeEnabled(params.isJsbridgeEnabled());
        }
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public XBHybridWebView getWebview() {
        return mWebView;
    }

    public void setUrlFilter(UrlFilter filter) {
        if (mWebView != null) {
            // Replaces the client the web view installed at construction with a new one that
            // carries the filter.
            HybridWebViewClient client = new HybridWebViewClient(getContext());
            client.setUrlFilter(filter);
            mWebView.setWebViewClient(client);
        }
    }

    public void setErrorView(View errorView) {
        if (mWebView != null) {
            mWebView.getWvUIModel().setErrorView(errorView);
        }
    }

    /**
     * Loads url, with a POST of postData when there is any.
     */
    public void loadUrl(String url, byte[] postData) {
        if (mWebView == null || url == null) {
            return;
        }
        // The URL is recorded before loading, so the web view reports it as current while it is
        // still loading.
        mWebView.setCurrentUrl(url);
        if (postData != null) {
            mWebView.postUrl(url, postData);
        } else {
            mWebView.loadUrl(url);
        }
    }

    public void destroy() {
        if (mWebView != null) {
            removeView(mWebView);
            // The web view is detached from the layout before it is destroyed, then dropped, so
            // later calls become no-ops.
            mWebView.destroy();
            mWebView = null;
        }
    }
}
