/*
 * Forwards pause and resume of the hosting page to page scripts as WXPage.onPaused and
 * WXPage.onResumed events with an empty JSON payload, sent through one shared callback context.
 */
package com.alibaba.mobileim.xblink.jsbridge.wxapi;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;

public class WXAppEvent extends WVApiPlugin {

    /**
     * Created on the first pause or resume, then reused for every later event.
     */
    private WVCallBackContext mCallback = null;

    @Override
    public boolean execute(String action, String params,
                           WVCallBackContext callbackContext) {
        // Only page lifecycle events are fired; every action is accepted as is
        return true;
    }

    @Override
    public void onPause() {
        // Fires before the superclass pause runs.
        getWVCallBackContext().fireEvent("WXPage.onPaused", "{}");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires only after the superclass resume has run.
        getWVCallBackContext().fireEvent("WXPage.onResumed", "{}");
    }

    /**
     * Synchronized, so overlapping first calls still create just one context.
     */
    private synchronized WVCallBackContext getWVCallBackContext() {
        if (mCallback == null) {
            mCallback = new WVCallBackContext(mWebView, "");
        }

        return mCallback;
    }
}
