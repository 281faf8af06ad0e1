package android.taobao.windvane.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of hybrid pages: a page's bridge call comes as a prompt, which the web view's
 * WVJsBridge answers instead of a dialog.
 */
public class HybridWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (view instanceof HybridWebView && ((HybridWebView) view).getJsBridge() != null
				&& ((HybridWebView) view).getJsBridge().callMethod((HybridWebView) view, message)) {
			result.confirm("");
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
