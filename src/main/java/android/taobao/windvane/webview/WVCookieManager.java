/*
 * Wraps the platform CookieManager for reading and writing WebView cookies and, on one platform
 * level, replaces the hidden sync handler behind CookieSyncManager. onCreate must run first: it
 * creates the CookieSyncManager singleton, then starts the handler swap, then turns cookie
 * acceptance on. The swap task uses reflection to read the hidden message id and handler field,
 * waits for the handler to appear, and drops its pending sync. It then installs SyncHandler on the
 * same looper. SyncHandler flushes cookies from memory to storage and reschedules itself each
 * time, sharing the static SYNC_MESSAGE with the swap task.
 */
package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WVCookieManager {

    private static final String TAG = "WVCookieManager";

    /**
     * Replaced at run time by the id read from the hidden class, so SyncHandler matches whatever
     * value this holds when a message arrives.
     */
    private static int SYNC_MESSAGE = 101; // sync ram cookie to flash id

    /**
     * Delay in milliseconds between syncs: 300000 ms is five minutes.
     */
    private static int SYNC_LATER_INTERVAL = 300000; // sync cookie at intervals

    /**
     * The sync manager instance must exist before tweakWebSyncHandler, because the swap task reads
     * its handler from CookieSyncManager.getInstance().
     */
    public static void onCreate(Context context) {
        CookieSyncManager.createInstance(context);
        tweakWebSyncHandler();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * get Cookie
     * 
     * @param url
     * @return the cookie for the url, or null if the url is empty
     */
    public static String getCookie(String url) {
        String result = null;
        // An empty or null url returns null without calling CookieManager.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        result = CookieManager.getInstance().getCookie(url);
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, "get cookie : " + result + ";url: "+url);
        }
        return result;
    }

    /**
     * set Cookie
     * 
     * @param url
     * @param value
     */
    public static void setCookie(String url, String value) {
        // A null value or empty url is dropped silently, but an empty value string is still passed
        // on.
        if (TextUtils.isEmpty(url) || value == null) {
            return;
        }
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, "set cookie: " + value + ";url: "+url);
        }
        CookieManager.getInstance().setCookie(url, value);
    }

    //sync cookie
    private static void tweakWebSyncHandler() {
        // Only an exact match of this level runs the swap; on every other level the platform keeps
        // its own sync schedule.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The task goes to WVThreadPool because the retry loop below sleeps.
            WVThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // get SYNC_MESSAGE
                        Class<?> webSyncManagerCls = Class.forName("android.webkit.WebSyncManager");
                        Field syncMsgField = webSyncManagerCls.getDeclaredField("SYNC_MESSAGE");
                        syncMsgField.setAccessible(true);
                        // Overwrites the shared static so removeMessages below and SyncHandler
                        // both use the platform's own id.
                        SYNC_MESSAGE = (Integer) syncMsgField.get(null);

                        // get mHandler
                        Field mHandlerField = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mHandler");
                        mHandlerField.setAccessible(true);
                        // The field can still be null here if the platform has not yet created its
                        // handler.
                        Handler sysMsgHandler = (Handler) mHandlerField.get(CookieSyncManager.getInstance());

                        //if sysMsgHandler is null and tried 10 times then ignore the operation
                        int retryCount = 0;
                        // Polls at most 10 times at 100 ms each, so it waits about one second
                        // before giving up.
                        while (retryCount < 10) {
                            if (null == sysMsgHandler) {
                                Thread.sleep(100);
                                sysMsgHandler = (Handler) mHandlerField.get(CookieSyncManager.getInstance());
                                retryCount++;
                            } else {
                                if(TaoLog.getLogStatus()) TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + retryCount);
                                break;
                            }
                        }
                        if(null == sysMsgHandler){
                            TaoLog.w(TAG, "tweakWebSyncHandler sys handler is not create.");
                            return;
                        }

                        // Removes the platform's pending sync so it does not run alongside the new
                        // schedule.
                        sysMsgHandler.removeMessages(SYNC_MESSAGE);

                        // replace the system handler with our own periodic sync handler
                        Handler syncHandler = new SyncHandler(sysMsgHandler.getLooper());
                        mHandlerField.set(CookieSyncManager.getInstance(), syncHandler);
                        // The first sync fires five minutes after installation.
                        syncHandler.sendMessageDelayed(syncHandler.obtainMessage(SYNC_MESSAGE),
                                SYNC_LATER_INTERVAL);
                        if (TaoLog.getLogStatus()) {
                            TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + sysMsgHandler);
                        }
                    } catch (Throwable e) {
                        // Any failure here, such as a missing hidden class or field or a bad cast,
                        // is logged and ends the task.
                        TaoLog.e(TAG, "tweakWebSyncHandler exception: " + e);
                    }
                }
            });
        }
    }


    /**
     * cookie sync handler: periodically syncs cookies from ram to flash
     */
    static class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other id are ignored and not rescheduled.
            if (msg.what == SYNC_MESSAGE) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.v("SyncHandler", "*** WebSyncManager sync *** handle message: " + msg.what);
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // Invokes the hidden syncFromRamToFlash on the CookieSyncManager instance
                        // through reflection.
                        Method sync = Class.forName("android.webkit.WebSyncManager").getDeclaredMethod("syncFromRamToFlash");
                        sync.setAccessible(true);
                        sync.invoke(CookieSyncManager.getInstance());
                    }
                } catch (Throwable e) {
                    // Failures are logged and reported as a user-track event; the schedule still
                    // continues below.
                    TaoLog.e("SyncHandler", "handleMessage exception: " + e);
                    UserTrackUtil.commitEvent("Page_WindVane", 21042, "WebSyncManager sync exception", e.getMessage(), "", "");
                }
                // Rescheduled after both success and failure, so syncs repeat every five minutes
                // while the looper runs.
                sendMessageDelayed(obtainMessage(SYNC_MESSAGE), SYNC_LATER_INTERVAL);
            }
        }
    }
}
