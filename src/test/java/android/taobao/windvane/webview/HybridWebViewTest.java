package android.taobao.windvane.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.JsPromptResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A hybrid page: the container is set up, a local page loads, and the page's bridge call reaches
 * the Base API plugin (WVBase), whose answer goes back to the page under the call's token.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridWebViewTest {

    @Test
    public void localPageCallsAnApiPluginAndIsAnswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridPlugin.init(activity);
        HybridWebView webView = new HybridWebView(activity);
        activity.setContentView(webView);
        webView.setJsBridge(new WVJsBridge(activity));
        webView.loadUrl("file:///android_asset/page.html");
        assertEquals("file:///android_asset/page.html", shadowOf(webView).getLastLoadedUrl());

        final boolean[] confirmed = new boolean[1];
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "hybrid://Base:7/isWindVaneSDK?%7B%7D", "", result));
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:window.WindVane&&window.WindVane.onSuccess(\"7\","));
        assertTrue(answer, answer.contains("HY_SUCCESS"));

        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "hybrid://WVNothing:8/call", "", new JsPromptResult(r -> { })));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("onFailure(\"8\""));
    }
}
