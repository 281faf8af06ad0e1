/*
 * Robolectric tests of the hybrid web view. The first test puts the view in an activity with a JS
 * bridge and loads a local asset page. It then sends two bridge calls through the chrome client's
 * prompt hook: isWindVaneSDK on Base must confirm the prompt and answer with a success script
 * carrying token 7 and HY_SUCCESS, and a call on the unknown object WVNothing must answer failure
 * under token 8. The second test reports an untrusted certificate, confirms the warning dialog and
 * expects the handler to be cancelled.
 */
package android.taobao.windvane.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A hybrid page: the container is set up, a local page loads, and the page's bridge call reaches
 * the Base API plugin (WVBase), whose answer goes back to the page under the call's token. A page
 * whose certificate is not trusted is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridWebViewTest {

    @Test
    public void localPageCallsAnApiPluginAndIsAnswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Plugin setup runs before the view is built, in both tests.
        HybridPlugin.init(activity);
        HybridWebView webView = new HybridWebView(activity);
        activity.setContentView(webView);
        webView.setJsBridge(new WVJsBridge(activity));
        webView.loadUrl("file:///android_asset/page.html");
        assertEquals("file:///android_asset/page.html", shadowOf(webView).getLastLoadedUrl());

        final boolean[] confirmed = new boolean[1];
        // The receiver sets the flag when the view's code confirms the prompt.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "hybrid://Base:7/isWindVaneSDK?%7B%7D", "", result));
        // The reply is posted to the main looper, so queued tasks must run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        String answer = shadowOf(webView).getLastLoadedUrl();
        // Replies are loaded into the view as javascript: urls, so the last loaded url is this
        // call's answer.
        assertTrue(answer, answer.startsWith("javascript:window.WindVane&&window.WindVane.onSuccess(\"7\","));
        assertTrue(answer, answer.contains("HY_SUCCESS"));

        // An object with no plugin still gets a reply: failure under its own token.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "hybrid://WVNothing:8/call", "", new JsPromptResult(r -> { })));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("onFailure(\"8\""));
    }

    @Test
    public void anUntrustedCertificateIsRefusedWhenTheWarningIsConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridPlugin.init(activity);
        // not yet on the screen: the web view is its own root, and its context the activity
        HybridWebView webView = new HybridWebView(activity);
        final List<String> answers = new ArrayList<String>();
        // Records which of proceed and cancel the view's code calls, in order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // An SSL_UNTRUSTED error with a null certificate. The view is expected to show an alert
        // dialog before answering.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://page.example/"));
        // Clicks the dialog's positive button. The expected outcome is cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one answer, cancel; proceed must not run.
        assertEquals("[cancel]", answers.toString());
    }
}
