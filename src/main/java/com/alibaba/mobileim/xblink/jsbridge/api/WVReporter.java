/*
 * Logs a page's reportError call at error level, tagged with the page URL, and answers success.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.util.TaoLog;

/**
 * Takes a page's error reports into the container's log.
 */
public class WVReporter extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"reportError".equals(action)) {
            return false;
        }
        // params is logged as given and never parsed, so any text is accepted.
        TaoLog.e("WVReporter", mWebView.getUrl() + ": " + params);
        callback.success();
        return true;
    }
}
