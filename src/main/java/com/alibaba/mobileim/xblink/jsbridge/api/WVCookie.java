package com.alibaba.mobileim.xblink.jsbridge.api;

import android.webkit.CookieManager;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the web view's cookies for a page: readCookies {"url"}, writeCookies {"url",
 * "name", "value"}.
 */
public class WVCookie extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            callback.error();
            return true;
        }
        String url = json.optString("url", mWebView.getUrl());
        if ("readCookies".equals(action)) {
            WVResult result = new WVResult();
            result.setSuccess();
            result.addData("value", CookieManager.getInstance().getCookie(url));
            callback.success(result);
        } else if ("writeCookies".equals(action)) {
            CookieManager.getInstance().setCookie(url, json.optString("name") + "=" + json.optString("value"));
            callback.success();
        } else {
            return false;
        }
        return true;
    }
}
