/*
 * A WebView set up for hybrid pages, with JavaScript and DOM storage on and its own web view and
 * chrome clients. Each instance has its own plugin entry manager and UI model. The chrome client
 * passes page bridge calls into callBridge, which looks first at objects added with addJsObject
 * and then at plugins, and answers through a callback context bound to the call's token. onMessage
 * turns page start, finish and error events into changes to the loading and error views, and
 * lifecycle calls are passed on to the entry manager for the plugins.
 */
package com.alibaba.mobileim.xblink.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.mobileim.ui.web.OnWebviewTitleReceivedListener;
import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVPluginEntryManager;
import com.alibaba.mobileim.xblink.jsbridge.WVPluginManager;
import com.alibaba.mobileim.xblink.jsbridge.XBlinkInterface;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The web view of hybrid pages: it caches and filters what pages load (HybridWebViewClient),
 * carries their bridge calls to native objects and plugins, and shows loading and error views.
 */
public class XBHybridWebView extends WebView {

    private static final String TAG = "XBHybridWebView";
    /**
     * Event codes that onMessage accepts; any other code is ignored.
     */
    public static final int NOTIFY_PAGE_START = 400;
    public static final int NOTIFY_PAGE_FINISH = 401;
    public static final int NOTIFY_PAGE_ERROR = 402;

    /**
     * Bound to the main looper, so work posted to it runs on the UI thread whatever thread posts
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Objects that pages can reach by name; adding again under the same name replaces the earlier
     * object.
     */
    private final Map<String, Object> mJsObjects = new HashMap<String, Object>();
    private WVPluginEntryManager mEntryManager;
    private XBlinkUIModel mUIModel;
    private String mAppkey;
    private String mCurrentUrl;
    private long mLoadTimestamp;
    private boolean mJsbridgeEnabled = true;
    private OnWebviewTitleReceivedListener mTitleListener;

    public XBHybridWebView(Context context) {
        super(context);
        init(context);
    }

    public XBHybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XBHybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mEntryManager = new WVPluginEntryManager(context, this);
        mUIModel = new XBlinkUIModel(this);
        super.setWebViewClient(new HybridWebViewClient(context));
        // The chrome client must stay a HybridWebChromeClient, or bridge prompts never reach
        // callBridge.
        super.setWebChromeClient(new HybridWebChromeClient(context));
    }

    public void setJsbridgeEnabled(boolean enabled) {
        mJsbridgeEnabled = enabled;
    }

    public void addJsObject(String name, Object object) {
        mJsObjects.put(name, object);
    }

    public Object getJsObject(String name) {
        return mJsObjects.get(name);
    }

    /**
     * A page's bridge call: a method marked XBlinkInterface of an added object, or else an action
     * of the plugin registered under that name.
     */
    public void callBridge(String objectName, String token, String method, String params) {
        // Each failure below ends in error() on this context: a disabled bridge, an unknown or
        // unmarked method, a call that throws, or a plugin that refuses the action.
        WVCallBackContext context = new WVCallBackContext(this, token);
        if (!mJsbridgeEnabled) {
            context.error();
            return;
        }
        Object object = mJsObjects.get(objectName);
        if (object != null) {
            try {
                // The method must be public, take exactly (Object, String) and carry
                // XBlinkInterface. It receives the context as the Object and the params as the
                // string. A missing method or a call that throws is logged and reported as an
                // error, and so is an unmarked method.
                Method m = object.getClass().getMethod(method, Object.class, String.class);
                if (m.isAnnotationPresent(XBlinkInterface.class)) {
                    m.invoke(object, context, params);
                    return;
                }
            } catch (Exception e) {
                TaoLog.w(TAG, "bridge call " + objectName + "." + method + " failed: " + e);
            }
            // An added object shadows any plugin of the same name, because a failure here never
            // falls through to the plugins.
            context.error();
            return;
        }
        // A name and method pair may be an alias; when it is, the call goes to the plugin and
        // method it maps to.
        Map<String, String> original = WVPluginManager.getOriginalPlugin(objectName, method);
        if (original != null) {
            objectName = original.get(WVPluginManager.KEY_NAME);
            method = original.get(WVPluginManager.KEY_METHOD);
        }
        Object plugin = mEntryManager.getEntry(objectName);
        // Plugins are created on first use and cached in the entry manager, so later calls and
        // lifecycle events reach the same instance. A name that no plugin knows stays null and
        // ends in an error below.
        if (plugin == null) {
            plugin = WVPluginManager.createPlugin(objectName, getContext(), this);
            if (plugin != null) {
                mEntryManager.addEntry(objectName, plugin);
            }
        }
        // An entry that is not a WVApiPlugin, or an execute that returns false, both count as
        // unhandled.
        if (!(plugin instanceof WVApiPlugin) || !((WVApiPlugin) plugin).execute(method, params, context)) {
            context.error();
        }
    }

    /**
     * The main-thread handler that cache work reports to.
     */
    public Handler getWVHandler() {
        return mHandler;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public void setAppkey(String appkey) {
        mAppkey = appkey;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }

    public long getLoadTimestamp() {
        return mLoadTimestamp;
    }

    public void setLoadTimestamp(long timestamp) {
        mLoadTimestamp = timestamp;
    }

    public void setWebviewTitleReceivedListener(OnWebviewTitleReceivedListener listener) {
        mTitleListener = listener;
    }

    public OnWebviewTitleReceivedListener getWebviewTitleReceivedListener() {
        return mTitleListener;
    }

    public XBlinkUIModel getWvUIModel() {
        return mUIModel;
    }

    /**
     * Page events from the web view client: start, finish, error.
     */
    public void onMessage(int what, Object data) {
        switch (what) {
            case NOTIFY_PAGE_START:
                // A new load clears an earlier error page before the loading view shows.
                mUIModel.hideErrorPage();
                mUIModel.showLoadingView();
                break;
            case NOTIFY_PAGE_FINISH:
                mUIModel.hideLoadingView();
                break;
            case NOTIFY_PAGE_ERROR:
                mUIModel.loadErrorPage();
                break;
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mEntryManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEntryManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryManager.onResume();
    }

    @Override
    public void destroy() {
        // The plugins are told first, while the view still exists; then the page objects are
        // released before the WebView is torn down.
        mEntryManager.onDestroy();
        mJsObjects.clear();
        super.destroy();
    }
}
