package com.alibaba.mobileim.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.xblink.cache.WVMemoryCache;
import com.alibaba.mobileim.xblink.cache.WrapFileInfo;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.sdk.android.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A hybrid page's bridge calls: the bridge's base API answers, an API that no plugin serves fails.
 * A page whose certificate is not trusted is refused. Each reader of a resource cached in memory
 * reads it from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHybridActivityTest {

    @Test
    public void pageCallOfTheBaseApiIsAnsweredAndAnUnknownOneFails() throws Exception {
        SignedIn.app("31hybrid", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomHybridActivity.class);
        intent.putExtra(CustomHybridActivity.EXTRA_URL, "http://page.example/index.html");
        CustomHybridActivity page = Robolectric.buildActivity(CustomHybridActivity.class, intent).setup().get();
        XBHybridWebView web = (XBHybridWebView) page.findViewById(R.id.webview);

        String answer = call(web, "hybrid://Base:21/isWindVaneSDK");
        assertTrue(answer, answer.startsWith("javascript:window.WindVane&&window.WindVane.onSuccess('21',"));
        assertTrue(answer, answer.contains("HY_SUCCESS"));
        // No plugin serves WVNothing, so the answer is a failure that carries the call's id, 22.
        answer = call(web, "hybrid://WVNothing:22/call");
        assertTrue(answer, answer.contains("onFailure('22'"));
    }

    @Test
    public void anUntrustedCertificateIsRefusedWhenTheWarningIsConfirmed() throws Exception {
        SignedIn.app("hybridcert", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomHybridActivity.class);
        intent.putExtra(CustomHybridActivity.EXTRA_URL, "https://page.example/index.html");
        CustomHybridActivity page = Robolectric.buildActivity(CustomHybridActivity.class, intent).setup().get();
        XBHybridWebView web = (XBHybridWebView) page.findViewById(R.id.webview);
        // The handler's calls are kept in order, so the expected list means exactly one cancel and
        // no proceed.
        final List<String> answers = new ArrayList<String>();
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
        // No certificate is passed; the error has only its type and the page URL.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://page.example/index.html"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the handler has been called before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void twoReadersOfAResourceCachedInMemoryEachReadItFromTheStart() throws Exception {
        WrapFileInfo page = new WrapFileInfo();
        // A 4-byte entry whose stream holds "page".
        page.size = 4;
        page.inputStream = new ByteArrayInputStream("page".getBytes());
        WVMemoryCache.getInstance().put("cachedpage", page);
        InputStream first = WVMemoryCache.getInstance().get("cachedpage").inputStream;
        InputStream second = WVMemoryCache.getInstance().get("cachedpage").inputStream;
        // Each get gives a stream at its start: both first reads return 'p', where a shared stream
        // would give the second reader 'a'.
        assertEquals('p', first.read());
        assertEquals('p', second.read());
    }

    /** the page's prompt of a bridge call, and what the bridge loads into the page in answer */
    private static String call(XBHybridWebView web, String message) {
        // A one-element array lets the lambda record that the prompt was confirmed.
        final boolean[] confirmed = new boolean[1];
        // onJsPrompt returns true when the client takes the prompt, and the result's callback runs
        // when the client confirms it.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "",
                new JsPromptResult(r -> confirmed[0] = true)));
        // The bridge's answer is posted to the main looper, so it is run before the loaded URL is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        // The last loaded URL is the javascript callback the bridge sent to the page.
        return shadowOf(web).getLastLoadedUrl();
    }
}
