/*
 * Hooks for opening a URL as an H5 page with a needLogin flag, and for deciding needLogin from a
 * WebView.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alibaba.mobileim.aop.Advice;

public interface CustomOpenH5PageAdvice extends Advice {

    void openH5Page(Fragment fragment, String url, boolean needLogin);

    boolean needLogin(Fragment fragment, WebView webView);
}
