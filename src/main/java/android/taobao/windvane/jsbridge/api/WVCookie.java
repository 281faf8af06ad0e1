/*
 * Lets pages read and write cookies through WVCookieManager, at HIGH security level. Each call is
 * first checked against the page's current URL, and a cross-origin url answers HY_FAILED.
 */
package android.taobao.windvane.jsbridge.api;

import android.net.Uri;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WindVaneInterface;
import android.taobao.windvane.webview.WVCookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads ({"url"}) and writes ({"url","value"}) the web view's cookies for pages.
 */
public class WVCookie extends WVApiPlugin {

	public WVCookie() {
		super(WVApiManager.SecurityLevel.HIGH);
	}

	@WindVaneInterface
	public void read(WVCallBackContext context, String params) {
		try {
			// A missing "url", like a missing "value" in write, throws JSONException and answers
			// HY_PARAM_ERR.
			String url = new JSONObject(params).getString("url");
			if (!isSameOrigin(url, context.getWebview().getUrl())) {
				context.error("{\"ret\":\"HY_FAILED\"}");
				return;
			}
			String cookie = WVCookieManager.getCookie(url);
			// A null cookie is sent as "".
			JSONObject result = new JSONObject().put("ret", "HY_SUCCESS").put("value", cookie == null ? "" : cookie);
			context.success(result.toString());
		} catch (JSONException e) {
			context.error("{\"ret\":\"HY_PARAM_ERR\"}");
		}
	}

	@WindVaneInterface
	public void write(WVCallBackContext context, String params) {
		try {
			JSONObject json = new JSONObject(params);
			String url = json.getString("url");
			if (!isSameOrigin(url, context.getWebview().getUrl())) {
				context.error("{\"ret\":\"HY_FAILED\"}");
				return;
			}
			WVCookieManager.setCookie(url, json.getString("value"));
			context.success("{\"ret\":\"HY_SUCCESS\"}");
		} catch (JSONException e) {
			context.error("{\"ret\":\"HY_PARAM_ERR\"}");
		}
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
