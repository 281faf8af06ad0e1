/*
 * Shows a web page in a portrait screen with no window title: onCreate reads the URL and an
 * optional title from the launching intent, sets the title bar only when the title is non-empty,
 * and loads the URL into the hybrid web view. On API 24 and above it also posts a 5-pixel scroll
 * and redraw of the web view one second later on mHandler, which is created with the activity.
 */
package com.alibaba.mobileim.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.sdk.android.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

public class CustomHybridActivity extends Activity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    private XBHybridWebView mWebView;

    private CoTitleBar coTitleBar;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.aliwx_custom_hybird);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        final String url = intent.getStringExtra(EXTRA_URL);
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        mWebView = (XBHybridWebView) findViewById(R.id.webview);
        // An empty or missing title leaves whatever title the layout's title bar already shows.
        if (!TextUtils.isEmpty(title)) {
            coTitleBar.setTitle(title);
        }
        // The URL goes in as read from the extra, so it is null when EXTRA_URL was not set.
        mWebView.loadUrl(url);
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24+ scroll the webview slightly after a second and redraw it
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.scrollBy(0, 5);
                    mWebView.invalidate();
                }
            }, 1000);
        }
    }

}
