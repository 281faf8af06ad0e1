/*
 * Answers JavaScript prompts that start with the bridge prefix by splitting them into object,
 * token, method and params and handing them to the hybrid web view. Other prompts, and prompts
 * from other web views, get the default handling. Received page titles are passed on to the view's
 * title listener when it has one.
 */
package com.alibaba.mobileim.xblink.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Carries the pages' bridge calls: window.WindVane calls prompt with
 * "hybrid://(object):(token)/(method)?(json params)", which is answered here instead of showing a
 * dialog.
 */
public class HybridWebChromeClient extends WebChromeClient {

    private static final String BRIDGE_SCHEME = "hybrid://";

    protected Context mContext;

    public HybridWebChromeClient() {
    }

    public HybridWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && message.startsWith(BRIDGE_SCHEME) && view instanceof XBHybridWebView) {
            String call = message.substring(BRIDGE_SCHEME.length());
            int slash = call.indexOf('/');
            int colon = call.indexOf(':');
            // The first colon must come before the first slash. "Base:12/show?%7B%7D" gives object
            // Base, token 12, method show and params {} after decoding; a call with no query gets
            // "{}".
            if (slash > 0 && colon > 0 && colon < slash) {
                String object = call.substring(0, colon);
                String token = call.substring(colon + 1, slash);
                String rest = call.substring(slash + 1);
                int q = rest.indexOf('?');
                String method = q < 0 ? rest : rest.substring(0, q);
                String params = q < 0 ? "{}" : Uri.decode(rest.substring(q + 1));
                ((XBHybridWebView) view).callBridge(object, token, method, params);
            }
            // Bridge prompts are confirmed with an empty answer even when malformed, so the page
            // never sees a dialog for them.
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (view instanceof XBHybridWebView && ((XBHybridWebView) view).getWebviewTitleReceivedListener() != null) {
            ((XBHybridWebView) view).getWebviewTitleReceivedListener().onReceivedTitle(view, title);
        }
    }
}
