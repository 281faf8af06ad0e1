/*
 * Shows and hides a loading view and an error view by adding them to the web view's parent on
 * first use and then switching their visibility; neither is removed again. When the web view has
 * no ViewGroup parent the views are not attached, but their visibility still changes. The
 * navigation bar flag is only recorded here.
 */
package com.alibaba.mobileim.xblink.webview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The views a web view shows around its page: a loading view while a page loads and an error
 * page when loading fails. Both are laid over the web view inside its parent.
 */
public class XBlinkUIModel {

    private final XBHybridWebView mWebView;
    private View mLoadingView;
    private ViewGroup.LayoutParams mLoadingParams;
    private View mErrorView;
    private boolean mNaviBarHidden;

    public XBlinkUIModel(XBHybridWebView webView) {
        mWebView = webView;
    }

    public void setLoadingView(View view, ViewGroup.LayoutParams params) {
        mLoadingView = view;
        mLoadingParams = params;
    }

    public void setErrorView(View view) {
        mErrorView = view;
    }

    public void hideNaviBar() {
        mNaviBarHidden = true;
    }

    public boolean isNaviBarHidden() {
        return mNaviBarHidden;
    }

    public void showLoadingView() {
        // Attached only once, while it has no parent yet; later calls just make it visible.
        // Without params it is added at wrap-content size.
        if (mLoadingView != null && mLoadingView.getParent() == null) {
            ViewGroup parent = parent();
            if (parent != null) {
                parent.addView(mLoadingView, mLoadingParams != null ? mLoadingParams
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void loadErrorPage() {
        // The loading view is hidden first, so only the error page shows.
        hideLoadingView();
        // When no error view is set, a default full-size white text view is built once and kept.
        // Tapping it hides it and reloads the page.
        if (mErrorView == null) {
            TextView text = new TextView(mWebView.getContext());
            text.setText("网络不给力，请稍后重试");
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.WHITE);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPage();
                    mWebView.reload();
                }
            });
            mErrorView = text;
        }
        if (mErrorView.getParent() == null) {
            ViewGroup parent = parent();
            if (parent != null) {
                // Added after the web view, so in a frame layout it covers the page at full size.
                parent.addView(mErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorPage() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    private ViewGroup parent() {
        ViewParent parent = mWebView.getParent();
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }
}
