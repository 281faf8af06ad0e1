/*
 * Sends the answer of one bridge call back to the page as a javascript: URL. success and error
 * build it from a WVResult, or pass a ready JSON string through, under the call's token. fireEvent
 * uses the same path for events. Every script goes through quote and is posted to the web view.
 */
package com.alibaba.mobileim.xblink.jsbridge;

import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

/**
 * Answers one bridge call of a page: the page's window.WindVane gets the result under the call's
 * token. Events go to window.WindVane.fireEvent.
 */
public class WVCallBackContext {

    private final XBHybridWebView mWebView;
    private final String mToken;

    public WVCallBackContext(XBHybridWebView webView, String token) {
        mWebView = webView;
        mToken = token;
    }

    public XBHybridWebView getWebview() {
        return mWebView;
    }

    /**
     * Sends {"ret":"HY_SUCCESS"}, while error() sends a fresh WVResult, whose ret is "HY_FAILED".
     */
    public void success() {
        WVResult result = new WVResult();
        result.setSuccess();
        success(result);
    }

    public void success(WVResult result) {
        success(result.toJsonString());
    }

    public void success(String json) {
        // The window.WindVane&& guard makes the script do nothing on a page without the bridge
        // object.
        call("javascript:window.WindVane&&window.WindVane.onSuccess(" + quote(mToken) + "," + quote(json) + ");");
    }

    public void error() {
        error(new WVResult());
    }

    public void error(WVResult result) {
        error(result.toJsonString());
    }

    public void error(String json) {
        call("javascript:window.WindVane&&window.WindVane.onFailure(" + quote(mToken) + "," + quote(json) + ");");
    }

    public void fireEvent(String event, String data) {
        call("javascript:window.WindVane&&window.WindVane.fireEvent(" + quote(event) + "," + quote(data) + ");");
    }

    private void call(final String script) {
        // Without a web view the answer is dropped silently.
        if (mWebView == null) {
            return;
        }
        // The script is posted through the web view rather than loaded in place, so answers may be
        // sent from any thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }

    /**
     * The text as a single-quoted JavaScript string.
     */
    static String quote(String text) {
        // Null becomes the empty string ''.
        if (text == null) {
            return "''";
        }
        // The capacity covers the text plus both quotes, and grows when escapes are added.
        StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Quotes, backslashes and line breaks are escaped to keep the literal on one line and
            // closed. For example, it's becomes 'it\'s'. U+2028 and U+2029 are escaped because
            // they end a line in JavaScript source.
            switch (c) {
                case '\'':
                    sb.append("\\'");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                // The percent sign is written as \x25, so no literal % appears in the javascript:
                // URL.
                case '%':
                    sb.append("\\x25");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
