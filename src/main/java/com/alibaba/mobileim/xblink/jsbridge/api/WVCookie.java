/*
 * Lets a page read or set cookies through Android's CookieManager, limited to URLs of the page's
 * own origin. execute parses the JSON params and picks the target URL, using the page's own URL
 * when "url" is absent. It checks that URL with isSameOrigin and then answers through the
 * callback. An action it does not know returns false.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.net.Uri;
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
            // Unparseable params fail the call, but it still counts as handled and returns true.
            callback.error();
            return true;
        }
        String pageUrl = mWebView.getUrl();
        String url = json.optString("url", pageUrl);
        // Both actions are refused unless the target shares scheme, host and port with the page.
        if (("readCookies".equals(action) || "writeCookies".equals(action)) && !isSameOrigin(url, pageUrl)) {
            callback.error();
            return true;
        }
        if ("readCookies".equals(action)) {
            WVResult result = new WVResult();
            result.setSuccess();
            result.addData("value", CookieManager.getInstance().getCookie(url));
            callback.success(result);
        } else if ("writeCookies".equals(action)) {
            // The cookie string is bare name=value with no attributes; absent keys read as empty
            // strings, so neither key gives "=".
            CookieManager.getInstance().setCookie(url, json.optString("name") + "=" + json.optString("value"));
            callback.success();
        } else {
            return false;
        }
        return true;
    }

    private static boolean isSameOrigin(String url, String pageUrl) {
        if (url == null || pageUrl == null) {
            return false;
        }
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(pageUrl);
        if (a.getHost() == null || a.getScheme() == null) {
            return false;
        }
        return a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }
}
