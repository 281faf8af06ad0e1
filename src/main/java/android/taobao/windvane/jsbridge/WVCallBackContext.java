/*
 * Answers a page's bridge call by loading a javascript: URL on the web view.
 */
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.HybridWebView;

import org.json.JSONObject;

/**
 * Answers one bridge call of a page: window.WindVane.onSuccess or onFailure gets the call's token
 * and the JSON answer.
 */
public class WVCallBackContext {

	private final HybridWebView webView;
	private final String token;

	public WVCallBackContext(HybridWebView webView, String token) {
		this.webView = webView;
		this.token = token;
	}

	public HybridWebView getWebview() {
		return webView;
	}

	public void success(String json) {
		call("onSuccess", json);
	}

	public void error(String json) {
		call("onFailure", json);
	}

	private void call(String function, String json) {
		// JSONObject.quote turns the token and answer into JS string literals. Each '%' becomes
		// \x25, so decoding the javascript: URL cannot change their text. The window.WindVane&&
		// guard makes the script do nothing on pages without the bridge.
		final String script = "javascript:window.WindVane&&window.WindVane." + function + "("
				+ JSONObject.quote(token).replace("%", "\\x25") + "," + JSONObject.quote(json).replace("%", "\\x25") + ");";
		// The script is posted so that it loads on the view's own thread, whatever thread
		// answered.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.superLoadUrl(script);
			}
		});
	}
}
