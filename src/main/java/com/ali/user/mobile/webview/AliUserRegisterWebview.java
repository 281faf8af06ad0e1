/*
 * Shows a web page in a WebView placed in the screen's relative layout, and lets that page's
 * script start an email registration. A successful result closes the screen; a failure shows the
 * service's memo as a toast. init and initBackButton need mAPRelativeLayout and mAPTitleBar set
 * first. The back button steps back through the page history before it leaves the screen.
 */
package com.ali.user.mobile.webview;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.register.RegisterService;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.alipay.aliusergw.biz.shared.processer.register.vo.EmailActivateRes;

/**
 * The web page of registering by email (the intent's data); the page hands the address to
 * window.aliuser.registerByEmail.
 */
public class AliUserRegisterWebview extends BaseFragmentActivity {

    protected RelativeLayout mAPRelativeLayout;
    protected AUTitleBar mAPTitleBar;

    private WebView mWebView;

    protected void initBackButton() {
        // Back walks the WebView's history first; the screen finishes only when there is no
        // history left or no WebView yet.
        mAPTitleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void init() {
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // Script on the loaded page reaches this object as window.aliuser, and it can call only
        // the methods marked @JavascriptInterface.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void registerByEmail(String email) {
                doEmailRegister(email);
            }
        }, "aliuser");
        mAPRelativeLayout.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without intent data nothing is loaded and the WebView stays blank.
        if (getIntent().getData() != null) {
            mWebView.loadUrl(getIntent().getDataString());
        }
    }

    public void doEmailRegister(String emailAddr) {
        afterEmailRegister(RegisterService.getInstance().emailRegister(emailAddr));
    }

    /**
     * mail must not be null; any resultStatus other than RegisterService.SUCCESS keeps the screen
     * open and shows memo.
     */
    public void afterEmailRegister(EmailActivateRes mail) {
        if (mail.resultStatus == RegisterService.SUCCESS) {
            finish();
        } else {
            toast(mail.memo, Toast.LENGTH_SHORT);
        }
    }
}
