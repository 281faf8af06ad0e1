package com.alibaba.mobileim.ui.web;

import android.webkit.WebView;

/**
 * Told the title of the page a web view loaded.
 */
public interface OnWebviewTitleReceivedListener {

    void onReceivedTitle(WebView webView, String title);
}
