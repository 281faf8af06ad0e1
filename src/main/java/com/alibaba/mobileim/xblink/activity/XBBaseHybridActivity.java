/*
 * Base activity that turns launch intent extras into a ready hybrid web view and a push channel
 * into the page. onCreate reads the URL, DATA, PARAMS and APPKEY extras, resolves an appkey, and
 * builds the view controller with the subclass's filter. It then registers a local broadcast
 * receiver keyed on that appkey. Subclasses must call super.onCreate before they use
 * mViewController, mWebView or url. Lifecycle calls go to the web view, and matching broadcasts
 * reach the page as a JavaScript event.
 */
package com.alibaba.mobileim.xblink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.ui.common.ScreenReceiver;
import com.alibaba.mobileim.xblink.filter.UrlFilter;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;
import com.alibaba.mobileim.xblink.webview.ParamsParcelable;
import com.alibaba.mobileim.xblink.webview.XBHybridViewController;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

public abstract class XBBaseHybridActivity extends Activity implements Handler.Callback {

    protected XBHybridViewController mViewController;

    protected XBHybridWebView mWebView;

    protected Handler mHandler;

    protected String mUrl;

    /**
     * Raw URL extra; when it is empty, no push receiver is registered.
     */
    protected String url = null;

    /**
     * Request body from the DATA extra; SimpleHybridActivity passes it unchanged to loadUrl.
     */
    protected byte[] postData = null;

    /**
     * Resolved once in onCreate and read again by h5PushReceiver to rebuild the expected action.
     */
    private String appkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ParamsParcelable params = intent.getParcelableExtra("PARAMS");
        url = intent.getStringExtra("URL");
        mUrl = url;

        postData = intent.getByteArrayExtra("DATA");

        // The appkey is taken from the subclass override first, then the APPKEY extra, then an MD5
        // hex of the url after WVUrlUtil.filterParam. Pages without a key therefore get a channel
        // derived from their filtered url.
        appkey = getAppkey();

        if (TextUtils.isEmpty(appkey)) {
            appkey = getIntent().getStringExtra("APPKEY");
        }

        if (TextUtils.isEmpty(appkey)) {
            appkey = DigestUtils.md5ToHex(WVUrlUtil.filterParam(url));
        }

        // Handler runs on the main looper with this activity as callback; the base handleMessage
        // returns false, so messages are left unhandled unless a subclass overrides it.
        mHandler = new Handler(Looper.getMainLooper(), this);

        mViewController = new XBHybridViewController(this);

        mViewController.init(params);

        // The filter comes from the overridable createFilter, which returns null in this class.
        mViewController.setUrlFilter(this.createFilter());

        mWebView = mViewController.getWebview();

        mWebView.setAppkey(appkey);

        mWebView.setCurrentUrl(url);

        if (!TextUtils.isEmpty(url)) {

            IntentFilter filter = new IntentFilter();

            // The action is WXCOMMUNICATIONPUSH plus the appkey, or plus the url when the appkey
            // is empty. The receiver rebuilds the same string to match incoming intents.
            if (!TextUtils.isEmpty(appkey)) {
                filter.addAction("WXCOMMUNICATIONPUSH" + appkey);
            } else {
                filter.addAction("WXCOMMUNICATIONPUSH" + url);
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(h5PushReceiver, filter);

        }

    }

    @Override
    protected void onDestroy() {

        // Unregistered before the controller is destroyed, so no broadcast reaches onBroadcast
        // after teardown begins.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(h5PushReceiver);

        mViewController.destroy();

        mViewController = null;

        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected String getAppkey() {
        return null;
    }

    protected UrlFilter createFilter() {
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // The web view resumes before the activity's own onResume, and ScreenReceiver is told
        // last; onPause mirrors only the web view step.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
        ScreenReceiver.getInstance().callOnResume(this);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results go only to the web view; super.onActivityResult is not called.
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, intent);
        }

    }

    private BroadcastReceiver h5PushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                String data = intent.getStringExtra("data");

                // The expected action is rebuilt from the resolved appkey, as at registration.
                // If that appkey is empty, the url is used instead.
                String appkey = XBBaseHybridActivity.this.appkey;

                String h5Action = (TextUtils.isEmpty(appkey) ? ("WXCOMMUNICATIONPUSH" + XBBaseHybridActivity.this.url)
                        : ("WXCOMMUNICATIONPUSH" + appkey));

                // Delivery also needs a non-null url. For example, appkey abc accepts only the
                // action WXCOMMUNICATIONPUSHabc, and the intent's data extra is passed on.
                if (XBBaseHybridActivity.this.url != null && h5Action.equals(action)) {
                    onBroadcast(mWebView, data);
                }
            }

        }
    };

    /**
     * call to H5 page when received communication message.
     *
     * @param webview
     * @param param
     */
    public void onBroadcast(XBHybridWebView webview, String param) {
        // escape the payload so it stays inside the single-quoted JS string literal
        String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
        // For param {"a":1} this builds
        // javascript:window.WindVane.fireEvent('WXCommunication.onBroadcast', '{"a":1}'); a null
        // param puts the text null inside the quotes.
        String url = String.format("javascript:window.WindVane.fireEvent('%s', '%s');",
                "WXCommunication.onBroadcast", escaped);
        if (webview != null) {
            // Load errors are swallowed, so a broadcast cannot crash the receiver.
            try {
                webview.loadUrl(url);
            } catch (Exception e) {
            }
        }
    }

}
