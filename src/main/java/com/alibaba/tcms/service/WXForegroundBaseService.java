/*
 * Base Service that subclasses use to move into and out of the foreground and to start other
 * services, gated by two static flags shared across the process. myStartForeground posts a
 * content-free notification with id 1 only when foreground use is enabled, the API level is below
 * 25 or needShowForegroundNotify is set, and the brand is not ZUK; myStopForeground repeats the
 * first two checks before removing it.
 */
package com.alibaba.tcms.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.tcms.utils.PushLog;

public class WXForegroundBaseService extends Service {
    final static int NOTIFICATION_ID = 1;
    private static boolean ENABLE_FOREGROUND = true;
    private static boolean needShowForegroundNotify = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    protected void myStartForeground() {
        if (!ENABLE_FOREGROUND) {
            return;
        }

        if (!isForegroundServiceEnable()) {
            return;
        }

        Notification notification = new Notification();
        try {
            // ZUK 机型上不启动前台服务
            if (!"ZUK".equalsIgnoreCase(android.os.Build.BRAND)) {
                // Android 7.0 及以上将通知优先级设为最低
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notification.priority = Notification.PRIORITY_MIN;
                }
                // startForeground needs a non-zero id, hence NOTIFICATION_ID of 1.
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Throwable th) {
            PushLog.e("WXForegroundBaseService","crash in startForeground!");
        }
    }

    protected void myStopForeground() {
        if (!ENABLE_FOREGROUND) {
            return;
        }

        if (isForegroundServiceEnable()) {
            stopForeground(true);
        }
    }

    protected boolean myStartService(Intent intent) {
        boolean result = false;

        // With foreground use disabled this returns false without trying to start the service.
        if (!ENABLE_FOREGROUND) {
            return result;
        }

        try {
            ComponentName name = startService(intent);
            // startService returns null when no matching service exists, which maps to false; a
            // thrown Exception also leaves false.
            if (name != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setEnableForeground(boolean enable){
        ENABLE_FOREGROUND = enable;
    }

    public static void setNeedShowForegroundNotify(boolean isNeed) {
        needShowForegroundNotify = isNeed;
    }

    /**
     * Android版本为7.1及以上，如果needShowForegroundNotify为false，就不应该再执行startForeground
     * which will bring a mystery notification for foreground service
     */
    private static boolean isForegroundServiceEnable() {
        // For example, API 24 always passes, while API 26 passes only when
        // needShowForegroundNotify is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || needShowForegroundNotify) {
            return true;
        }

        return false;
    }
}
