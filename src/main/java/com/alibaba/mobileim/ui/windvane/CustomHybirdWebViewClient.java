/*
 * A web view client that routes navigations and handles finished page loads, including a retry
 * loop for the login page. shouldOverrideUrlLoading first lets UrlOverrideHelper filter the URL.
 * It then hands non-http(s) schemes to an external app when the current page's host is in a listed
 * domain, schedules a one-time reload of the QR-code check page, and sends one app scheme to a
 * fixed package; anything else goes to the superclass. onPageFinished re-applies the filter only
 * to loads that skipped shouldOverrideUrlLoading. On a login page it runs auto-login in the
 * background and reloads mUrl up to three times before broadcasting a failure.
 */
package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.task.TaobaoItemUrlMatch;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.wxlib.util.AppMonitorConstants;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.Locale;

public class CustomHybirdWebViewClient extends HybridWebViewClient {

    private static final String TAG = "CustomHybirdWebViewClient";
    /**
     * The page that is reloaded after each auto-login retry and reported when retries run out; the
     * owner sets it through setmUrl.
     */
    private String mUrl;

    /**
     * Never reset, so each client schedules at most one QR-code check reload.
     */
    private int refreshQrCodeUrlCount = 0;

    /**
     * Counts auto-login reloads from 0 up to 3. At 3, onPageFinished stops reloading and reports
     * the failure.
     */
    private int reLoginTime = 0;

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    private TextView title;

    public void setTitle(TextView title) {
        this.title = title;
    }

    /**
     * Set by each shouldOverrideUrlLoading call and cleared by the next onPageFinished. This lets
     * onPageFinished filter only URLs that were never offered to shouldOverrideUrlLoading.
     */
    private boolean isShouldOverrideResolved = false;

    public CustomHybirdWebViewClient(Context context) {
        super(context);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        isShouldOverrideResolved = true;
        if (TaoLog.getLogStatus()) {
            TaoLog.v(TAG, "shouldOverrideUrlLoading: " + url);
        }

        // In finish mode, filtering also finishes the host activity, which requires mContext to be
        // an Activity.
        if (finishAfterFilter) {
            if (mContext instanceof Activity && UrlOverrideHelper.getInstance().isUrlFilteredAndFinish((Activity) mContext, url)) {
                return true;
            }
        } else {

            if (UrlOverrideHelper.getInstance().isUrlFiltered(mContext, url)) {
                return true;
            }
        }
        
        if (!TextUtils.isEmpty(url)) {
            // For a non-http(s) scheme, the check uses the host of currentUrl (the page being
            // left), not the host of the new URL. A parse failure is logged and loading falls
            // through.
            if (!url.startsWith("http:")
                    && !url.startsWith("https:")) {
                try {
                    Uri uri = Uri.parse(currentUrl);
                    String host = uri.getHost();
                    if(isHostOfDomain(host, "login.m.taobao.com") || isHostOfDomain(host, "taobao.com") || isHostOfDomain(host, "taobao.net") || isHostOfDomain(host, "hitao.com") || isHostOfDomain(host, "cyrarex.com") || isHostOfDomain(host, "tmall.com")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The external app is started only when some activity resolves the intent;
                        // otherwise the URL continues down this method.
                        if(Util.hasIntentHandler(mContext, intent)){
                            mContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    TaoLog.e(TAG, "shouldOverrideUrlLoading: uri parse error, url=" + url);
                }
            }
        }
        if (url != null) {
            // Only the first visit to the QR-code check page schedules a reload, 500 ms later.
            // Navigation itself is not overridden here.
            if (url.contains("://login.m.taobao.com/qrcodeCheck.htm") && refreshQrCodeUrlCount == 0) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.reload();
                        }
                    }
                }, 500);
                refreshQrCodeUrlCount++;
            }
        }
        if (url != null) {
            if (url.startsWith("taobaotravel://smartbanner")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setPackage("com.taobao.trip");
                if(Util.hasIntentHandler(mContext, intent)){
                    mContext.startActivity(intent);
                    return true;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Case-insensitive host match that requires a dot boundary: "M.Example.com" against
     * "example.com" is true through ".example.com", while "badexample.com" is false.
     */
    private static boolean isHostOfDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    private boolean isDestroyed;

    public void setDestroyed(boolean isDestroyed) {
        this.isDestroyed = isDestroyed;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // The callback fires on every finished page, before any filtering or login handling.
        if (pageFinishCallback != null) {
            pageFinishCallback.pageFinish();
        }

        if (!isShouldOverrideResolved) {

            if (finishAfterFilter) {
                if (mContext instanceof Activity && UrlOverrideHelper.getInstance().isUrlFilteredAndFinish((Activity) mContext, url)) {
                    return;
                }
            } else {
                // Outside finish mode, a filtered URL that was loaded without passing
                // shouldOverrideUrlLoading is left 300 ms later by going back.
                if (UrlOverrideHelper.getInstance().isUrlFiltered(mContext, url)) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.goBack();
                        }
                    }, 300);
                }
            }
        } else {
            isShouldOverrideResolved = false;
        }

        boolean isLoginPage = false;
        // 检测登录
        if (url != null) {
            // A page counts as the login page when its URL starts with the login domain string.
            String loginDomain = HttpChannel.getTaobaoLoginDomain();
            if (loginDomain != null && url.startsWith(loginDomain)) {
                isLoginPage = true;
            }
        }

        if (isLoginPage && reLoginTime == 3) {
            if (mUrl != null) {
                //UT
                String url2 = mUrl;
                int queryIndex = mUrl.indexOf("?");
                if (queryIndex > 0) {
                    url2 = mUrl.substring(0, queryIndex);
                }
                UTWrapper.commitTBSEvent(65124, "Page_SSO_H5", 1.0, null, "1", url2, null, IMChannel.isWxAppId());
                AppMonitorWrapper.alarmCommitFailWithNetStatus(AppMonitorConstants.Module.WEBVIEW.name,
                        AppMonitorConstants.MonitorPoint.AUTO_LOGIN.name, "0", mUrl + "Auto_Login_Failed");
            }
        }

        // Auto-login runs on every login page, including after retries run out.
        if (isLoginPage) {
            final boolean isLoginPage2 = isLoginPage;
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    WxLog.d(TAG, "wxRefreshAutoLogin");
                    return MtopServiceManager.getInstance().wxAutoLogin(true);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The task can finish after the owner is gone, so results are ignored once
                    // setDestroyed(true) has been called.
                    if (!isDestroyed) {
                        WxLog.d(TAG, "onPostExecute: " + aBoolean + ": reloginTime = " + reLoginTime);
                        // With retry counts 0, 1 and 2, mUrl is reloaded and the count goes up. At
                        // 3, a "tab_load_url_failure" broadcast carries the page title and the
                        // superclass finish handling runs. isLoginPage2 is a final copy for use
                        // inside this anonymous class.
                        if (isLoginPage2 && reLoginTime < 3) {
                            reLoginTime++;
                            view.loadUrl(mUrl);
                        } else {
                            if (isLoginPage2) {
                                Intent intent = new Intent("tab_load_url_failure");
                                intent.putExtra("title", view.getTitle());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                            loadSuccess(view, url);
                        }
                    }
                }
            };
            task.execute();
        }
        // The page title fills the TextView only while it is still empty, so a title that was set
        // earlier is kept.
        if (title != null && TextUtils.isEmpty(title.getText())) {
            title.setText(view.getTitle());
        }
        // The superclass's page-finished handling runs now for non-login pages and for login pages
        // while retries remain. Once retries are spent, only the background task runs it.
        if (!isLoginPage || reLoginTime < 3) {
            loadSuccess(view, url);
        }
    }

    private void loadSuccess(final WebView view, final String url) {
        super.onPageFinished(view, url);
    }

    /**
     * Builds and initialises a new matcher on each call; the URL matches when matchItemUrl returns
     * non-null.
     */
    public boolean isTaobaoItemDetailUrl(String url) {
       TaobaoItemUrlMatch taobaoItemUrlMatch = new TaobaoItemUrlMatch();
        taobaoItemUrlMatch.init();
        if (taobaoItemUrlMatch.matchItemUrl(url) != null) {
            return true;
        }
        return false;
    }

    /**
     * Off by default. When on, filtered URLs also finish the host activity.
     */
    private boolean finishAfterFilter = false;

    public void setFinishAfterFilter(boolean v) {
        finishAfterFilter = v;
    }
    /**
     * Optional; null means no callback is made when a page finishes.
     */
    private PageFinishCallback pageFinishCallback;


    public interface PageFinishCallback {
        public void pageFinish();
    }

    public void setPageFinishCallback(PageFinishCallback pageFinishCallback) {
        this.pageFinishCallback = pageFinishCallback;
    }

    /**
     * Same as setPageFinishCallback.
     *
     * @param pageFinishCallback
     */
    public void PageFinishCallback(PageFinishCallback pageFinishCallback) {
        this.setPageFinishCallback(pageFinishCallback);
    }
}
