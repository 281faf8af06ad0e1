package android.taobao.windvane.jsbridge.api;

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
			String cookie = WVCookieManager.getCookie(new JSONObject(params).getString("url"));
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
			WVCookieManager.setCookie(json.getString("url"), json.getString("value"));
			context.success("{\"ret\":\"HY_SUCCESS\"}");
		} catch (JSONException e) {
			context.error("{\"ret\":\"HY_PARAM_ERR\"}");
		}
	}
}
