/*
 * A lazily made singleton holding the application context and a main-looper Handler. setAlarmTimes
 * turns a wall-clock time into a delay and posts the notification with this instance as token, so
 * recycle can cancel every pending one at once.
 */
package com.alibaba.tcms.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Shows push notifications that are due later (their notify time lies ahead) when the time comes.
 */
public class AlarmTimerManager {

    private static AlarmTimerManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AlarmTimerManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AlarmTimerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlarmTimerManager(context);
        }
        return sInstance;
    }

    /**
     * alarmTime is a wall-clock time in milliseconds.
     */
    public void setAlarmTimes(long alarmTime, final PushMessage pushMessage) {
        // Past times give 0 and show at once; a time 5000 ms ahead posts at uptime plus 5000, and
        // uptime stops while the device is in deep sleep.
        long delay = Math.max(0, alarmTime - System.currentTimeMillis());
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                PushNotificationManager.getInstance(mContext).runNotification(pushMessage);
            }
        }, this, SystemClock.uptimeMillis() + delay);
    }

    public static synchronized void recycle() {
        if (sInstance != null) {
            // Removes only callbacks tagged with this instance; a later getInstance builds a fresh
            // one.
            sInstance.mHandler.removeCallbacksAndMessages(sInstance);
            sInstance = null;
        }
    }
}
