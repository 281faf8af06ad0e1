/*
 * Keeps the device briefly awake while the TCMS channel is unavailable. A repeating alarm
 * broadcasts to this receiver, and each broadcast takes a short wake lock if a network is active
 * or cancels the alarm if not. Callers can hold a longer wake lock during login. All state is
 * static and shared: the alarm's PendingIntent, the two wake locks created on the first broadcast,
 * and the last seen network status. acquireLoginWakeLock does nothing until onReceive has run at
 * least once with an active network.
 */
package com.alibaba.mobileim.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "AlarmReceiver";
    private static final long ALARM_PERIOD = 600000L;
    private static final long TEMP_ACQUIRE_WAKELOCK_TIMEOUT = 3000L;
    private static final long ACQUIRE_WAKELOCK_TIMEOUT = 60000L;
    /**
     * Set by startAwake, and cancelled by stopAwake or by onReceive when no network is active.
     */
    private static PendingIntent sIntent;
    private static PowerManager.WakeLock sWl;
    private static PowerManager.WakeLock sTmpWl;
    /**
     * Network status from the latest broadcast; it gates acquireLoginWakeLock.
     */
    private static boolean sNetActive;

    /**
     * The alarm is armed only when the TCMS channel is unavailable. It is a wall-clock wakeup
     * alarm, first firing ALARM_PERIOD (10 minutes) from now and then repeating every 10
     * minutes.
     */
    public static void startAwake(Context context)
    {
        if (!WXUtil.isTcmsChannelAvail()) {
            WxLog.i("AlarmReceiver", "startAwake");
            sIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_PERIOD, ALARM_PERIOD, sIntent);
        }
    }

    /**
     * Does nothing if startAwake never armed an alarm.
     */
    public static void stopAwake(Context context)
    {
        if (sIntent != null) {
            WxLog.i("AlarmReceiver", "stopAwake");
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(sIntent);
            sIntent.cancel();
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        if (context == null) {
            return;
        }
        WxLog.i("AlarmReceiver", "awake onReceive");
        // The locks are created on the first broadcast, as partial wake locks. Because
        // they are not reference counted, a repeat acquire only resets the timeout and one release
        // frees the lock.
        if (sWl == null) {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            sWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXWakeLock");
            sTmpWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WXWakeLock");
            sWl.setReferenceCounted(false);
            sTmpWl.setReferenceCounted(false);
        }

        ConnectivityManager cnnm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinfo = cnnm.getActiveNetworkInfo();
        // Any active network counts, whether or not it is connected.
        sNetActive = netinfo != null;

        if (sNetActive) {
            try {
                // The three-second timeout releases the lock by itself, so no release call
                // follows.
                sTmpWl.acquire(TEMP_ACQUIRE_WAKELOCK_TIMEOUT);
            } catch (Throwable t) {
                WxLog.w("AlarmReceiver", "onReceive", t);
            }
            WxLog.i("AlarmReceiver", "acquire temp WakeLock for 3seconds.");
        } else if ((intent != null) && (sIntent != null)) {
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(sIntent);
            sIntent.cancel();
        }
    }

    /**
     * Takes the lock for at most sixty seconds and skips if it is already held, so repeated calls
     * do not extend it. releaseLoginWakeLock ends it early.
     */
    public static void acquireLoginWakeLock() {
        if ((sWl != null) && (!sWl.isHeld()) && (sNetActive)) {
            try {
                sWl.acquire(ACQUIRE_WAKELOCK_TIMEOUT);
            } catch (Throwable t) {
                WxLog.w("AlarmReceiver", "acquireLoginWakeLock", t);
            }
            WxLog.i("AlarmReceiver", "acquire login wakelock");
        }
    }

    public static void releaseLoginWakeLock() {
        if ((sWl != null) && (sWl.isHeld())) {
            WxLog.i("AlarmReceiver", "release login wakelock");
            try {
                sWl.release();
            } catch (Throwable t) {
                WxLog.w("AlarmReceiver", "releaseLoginWakeLock", t);
            }
        }
    }
}
