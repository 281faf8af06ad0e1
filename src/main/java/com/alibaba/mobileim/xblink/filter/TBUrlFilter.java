/*
 * Checks URLs against the navigation rules held by WVUrlResolver and, on a match, hands the result
 * to a listener on the main thread. Each constructor asks for a rule refresh. doFilter calls
 * parseURL, which refreshes stale rules, respects the global URL_FILTER lock and asks the resolver
 * to parse. A code above zero makes doFilter return true and post the URLInfo through a
 * main-looper Handler, whose handleMessage callback invokes the listener. Only the two-argument
 * constructor sets the listener and the Handler, so a filter built with the one-argument
 * constructor never intercepts.
 */
package com.alibaba.mobileim.xblink.filter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.debug.DebugToolsHelper;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;
import com.alibaba.mobileim.xblink.util.TaoLog;

/**
 * 解析URL，并且判断URL是否符合拦截规则，符合拦截规则后会在主线程通知监听者。
 * 只有在初始化时传入listener才能收到拦截结果。
 */
public class TBUrlFilter extends UrlFilter implements Handler.Callback {
    private static final String TAG = "TBUrlFilter";

    /**
     * Message id that tags intercept results posted to mHandler and is recognised in
     * handleMessage.
     */
    private static final int WHAT_INTERCEPT_SUCCESS = 0x19A;
    /**
     * 主线程handler
     */
    private Handler mHandler;

    /**
     * 拦截监听
     */
    private UrlFilterListener listener;

    private Application mContext;

    /**
     * 简单初始化，不能监听到拦截动作
     *  
     * @param context
     */
    public TBUrlFilter(Context context) {
        mContext = (Application)context.getApplicationContext();
        init();
    }

    /**
     * 带监听的初始化，能监听到拦截动作
     *  
     * @param context
     * @param listener
     */
    public TBUrlFilter(Context context, UrlFilterListener listener) {
        mContext = (Application)context.getApplicationContext();
        this.listener = listener;
        // Bound to the main looper, so the listener runs on the UI thread whatever thread calls
        // doFilter.
        mHandler = new Handler(Looper.getMainLooper(), this);
        init();
    }

    private void init() {
        // updateConf downloads only when the last save is over 30 minutes old, so building several
        // filters does not refetch each time.
        WVUrlResolver.updateConf();
    }

    @Override
    public boolean doFilter(String url) {
        boolean intercept = false;

        if(TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "doFilter: url=" + url);
        }
        // The return value is decided here, before the listener runs; the callback comes later,
        // once the main thread handles the posted message.
        if (available && listener != null) {
            URLInfo info = parseURL(url);
            if (info != null && info.getCode() > 0) {
                if(TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, "doFilter success." + " url=" + info.getUrl() + ";code=" + info.getCode());
                }
                doResult(info);
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * 解析URL，获得URL返回码，返回码<=0 表示URL不是需要拦截的，否则为url需要拦截
     *  
     * @param url
     * @return
     */
    public URLInfo parseURL(String url) {
        URLInfo info = null;
        if (url != null) {
            // 如果规则过期，会异步去更新导航规则
            if (WVUrlResolver.isExpired(false)) {
                if(TaoLog.getLogStatus()) {
                    TaoLog.w(TAG, "parseURL: config is expired, parse from old." + " url=" + url);
                }
                // Parsing goes on with the rules already loaded; the download finishes
                // asynchronously and only later replaces them.
                WVUrlResolver.updateConf();
            }
            if (!WVServerConfig.URL_FILTER) {
                TaoLog.w(TAG, "parseURL: url filter is lock.");
            } else {
                // 返回码<=0 说明不需要拦截
                info = WVUrlResolver.parse(url);
                if (info != null) {
                    DebugToolsHelper.sendRuleMsg(mContext, info.getUrl(), String.valueOf(info.getCode()), info.getParams().toString());
                }

            }
        }
        return info;
    }

    /**
     * 将结果通过主线程handler发送给监听
     *  
     * @param info 结果对象
     */
    protected void doResult(URLInfo info) {

        // 如果handler不等于空，表示需要在主线程进行操作
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = WHAT_INTERCEPT_SUCCESS;
            message.obj = info;
            mHandler.sendMessage(message);
        }
    }

    /***
     * 当监听在主线程，进行的拦截操作
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean success = false;
        switch (msg.what) {
            case WHAT_INTERCEPT_SUCCESS:
                Object obj = msg.obj;

                if (listener != null && obj != null && obj instanceof URLInfo) {
                    // The listener always gets error code 0 from this path.
                    listener.onUrlIntercept((URLInfo) obj, 0);
                }
                success = true;
                break;
        }

        return success;
    }
}
