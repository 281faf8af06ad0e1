/*
 * Singleton bound to the application context that keeps TCMSService awake in two ways: a partial
 * wake lock taken around login, and a repeating alarm started by startAwake and cancelled by
 * stopAwake. Both alarm calls build the same PendingIntent, which is how cancel finds the alarm
 * that startAwake set.
 */
package com.alibaba.tcms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.alibaba.tcms.service.TCMSService;

/**
 * Keeps the push service awake: a wake lock while logging in, and a repeating alarm that wakes
 * the service.
 */
public class WakeupAlarmManager {

    /**
     * The login wake lock releases itself after this minute, even if releaseLoginWakeLock is never
     * called.
     */
    private static final long LOGIN_WAKE_TIMEOUT = 60 * 1000;
    /**
     * Five minutes, used both as the first delay and as the repeat interval; setInexactRepeating
     * lets the system shift the firings.
     */
    private static final long AWAKE_INTERVAL = 5 * 60 * 1000;
    private static WakeupAlarmManager sInstance;

    private final Context mContext;
    private PowerManager.WakeLock mLoginWakeLock;

    private WakeupAlarmManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WakeupAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WakeupAlarmManager(context);
        }
        return sInstance;
    }

    public synchronized void acquireLoginWakeLock() {
        if (mLoginWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mLoginWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tcms:login");
        }
        // Skips a lock that is already held, so repeated calls do not stack acquisitions and a
        // single release is enough.
        if (!mLoginWakeLock.isHeld()) {
            mLoginWakeLock.acquire(LOGIN_WAKE_TIMEOUT);
        }
    }

    public synchronized void releaseLoginWakeLock() {
        if (mLoginWakeLock != null && mLoginWakeLock.isHeld()) {
            mLoginWakeLock.release();
        }
    }

    private PendingIntent awakeIntent() {
        Intent intent = new Intent(mContext, TCMSService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startAwake() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AWAKE_INTERVAL,
                AWAKE_INTERVAL, awakeIntent());
    }

    public void stopAwake() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(awakeIntent());
    }
}
