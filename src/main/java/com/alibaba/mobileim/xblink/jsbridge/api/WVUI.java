/*
 * Maps showLoadingBox and hideLoadingBox onto the web view UI model's loading view; params are
 * ignored and both actions answer success.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;

/**
 * Shows or hides the web view's loading view for a page.
 */
public class WVUI extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("showLoadingBox".equals(action)) {
            mWebView.getWvUIModel().showLoadingView();
        } else if ("hideLoadingBox".equals(action)) {
            mWebView.getWvUIModel().hideLoadingView();
        } else {
            // Other actions return false without touching the callback.
            return false;
        }
        callback.success();
        return true;
    }
}
