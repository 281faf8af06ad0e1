/*
 * Reads and writes WebView cookies by URL through the platform CookieManager. Call onCreate first:
 * it creates the CookieSyncManager singleton and turns on cookie acceptance. On API level 10 only,
 * onCreate also starts a background task that uses reflection to swap the sync manager's handler
 * for SyncHandler. SyncHandler then calls syncFromRamToFlash and re-posts itself on a fixed
 * interval. The static SYNC_MESSAGE is written by that task and read by SyncHandler, so both use
 * the platform's own message code.
 */
package com.alibaba.mobileim.xblink.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XBlinkCookieManager {
    private final static String TAG = "WVCookieManager";

    /**
     * Default value only; the reflective task overwrites it with the platform's own constant, so
     * SyncHandler reacts to the same messages the sync manager posts.
     */
    private static int SYNC_MESSAGE = 101;
    /**
     * 5*60*1000 = 300000 ms, so one sync every five minutes.
     */
    private static int SYNC_LATER_INTERVAL = 5*60*1000;

    public static void onCreate(Context context){
        // Must run before any CookieSyncManager.getInstance() call, including the one in the
        // reflective task.
        CookieSyncManager.createInstance(context);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            tweakWebSyncHandler();
        }
        // Failures are only logged, so onCreate returns normally even when setAcceptCookie throws.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (IllegalArgumentException e) {
            WxLog.e(TAG, e.getMessage(), e);
        } catch (NoSuchMethodError e){
            WxLog.e(TAG, "onCreate: ", e);
        }
    }

    /**
     *  获取Cookie信息
     * @param url
     * @return Cookie
     */
    public static String getCookie(String url) {
        String cookie = null;
        // A null or empty url returns null without querying CookieManager; otherwise the platform
        // result is returned as is and may be null when no cookie matches.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            cookie = CookieManager.getInstance().getCookie(url);
            if (TaoLog.getLogStatus()) {
                TaoLog.i(TAG, "get cookie ;url: " + url);
            }
            return cookie;
        }
    }

    /**
     * 设置Cookie
     * @param url
     * @param value
     */
    public static void setCookie(String url, String value) {
        // Calls with an empty url or a null value are silently ignored; an empty value string is
        // still passed on.
        if (!TextUtils.isEmpty(url) && value != null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.i(TAG, "set cookie ;url: " + url);
            }
            CookieManager.getInstance().setCookie(url, value);
        }
    }

    private static void tweakWebSyncHandler() {
        // Replaces the internal WebSyncManager handler with one that periodically syncs cookies to flash
        Runnable mReconstructTask = new Runnable() {
            // Runs on a pool thread because the polling below can sleep up to 5 × 300 ms = 1.5 s.
            @Override
            public void run() {
                try {
                    Field syncMessageField = Class.forName("android.webkit.WebSyncManager").getDeclaredField("SYNC_MESSAGE");
                    syncMessageField.setAccessible(true);
                    // Null receiver because the field is static.
                    SYNC_MESSAGE = syncMessageField.getInt(null);
                    Field handlerField = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mHandler");
                    handlerField.setAccessible(true);

                    Handler sysHandler = (Handler)handlerField.get(CookieSyncManager.getInstance());
                    // Wait up to 5 times for the system handler to be created
                    int waitCount = 0;
                    // If the handler never appears, the loop ends after the fifth sleep with
                    // sysHandler still null.
                    while (waitCount < 5) {
                        if (sysHandler == null) {
                            Thread.sleep(300);
                            sysHandler = (Handler)handlerField.get(CookieSyncManager.getInstance());
                            waitCount++;
                        }else {
                            if (TaoLog.getLogStatus()) {
                                TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + waitCount);
                            }
                            break;
                        }
                        continue;
                    }

                    if (sysHandler == null) {
                        TaoLog.w(TAG, "tweakWebSyncHandler sys handler is not create.");
                        return;
                    }

                    // Clears the pending sync message first so the old handler does not process it
                    // after the swap.
                    sysHandler.removeMessages(SYNC_MESSAGE);
                    // Reuses the system handler's looper so syncs run on the same thread the sync
                    // manager already uses.
                    SyncHandler syncHandler = new SyncHandler(sysHandler.getLooper());
                    handlerField.set(CookieSyncManager.getInstance(), syncHandler);
                    // The first sync comes one interval later; SyncHandler schedules each later
                    // one itself.
                    syncHandler.sendMessageDelayed(syncHandler.obtainMessage(SYNC_MESSAGE), SYNC_LATER_INTERVAL);
                    if (TaoLog.getLogStatus()) {
                        TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + sysHandler);
                    }
                } catch (Throwable e) {
                    TaoLog.e(TAG, "tweakWebSyncHandler exception: " + e);
                }
            }
        };
        WVThreadPool.getInstance().execute(mReconstructTask);
    }

    /**
     * Handles only SYNC_MESSAGE; any other message code is ignored.
     */
    static class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
        public void handleMessage(Message msg) {
            if (msg.what == SYNC_MESSAGE) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.v("SyncHandler", "*** WebSyncManager sync *** handle message: "+msg.what);
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        Method syncMethod = Class.forName("android.webkit.WebSyncManager").getDeclaredMethod("syncFromRamToFlash");
                        syncMethod.setAccessible(true);
                        syncMethod.invoke(CookieSyncManager.getInstance());
                    }
                } catch (Throwable e) {
                    TaoLog.e("SyncHandler","handleMessage exception: " + e);
                }
                // Re-posts even when the reflective call failed, so the five-minute cycle
                // continues.
                sendMessageDelayed(obtainMessage(SYNC_MESSAGE), SYNC_LATER_INTERVAL);
            }
        }
    };
}
