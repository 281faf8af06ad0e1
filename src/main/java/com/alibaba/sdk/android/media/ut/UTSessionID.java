/*
 * Builds per-request session IDs from a device ID, a random number, the time init ran and a rising
 * counter. asyncInit fills in the device ID, the Random and the start time on a one-off background
 * thread, and sessionId reads them. A call made before that thread finishes, or after it failed,
 * hits a null rand, and the caught exception makes it return null.
 */
package com.alibaba.sdk.android.media.ut;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.media.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

class UTSessionID {
    static final String HTTP_SESSION_ID = "X-Media-Session-Id";
    public static final String TAG = "UTSessionID";

    private static final char separator = '-';
    private static Random rand;
    private static long appStartTime;
    private static String utDeviceId;
    private volatile static long sequence = 0;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    static void asyncInit(final Context context) {
        // compareAndSet lets only the first call start the thread; later calls do nothing, even if
        // that thread failed.
        if (initialized.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> UTDeviceClass = Class.forName("com.ut.device.UTDevice");
                        Method test = UTDeviceClass.getMethod("getUtdid", Context.class);
                        Object result = test.invoke(null, context);
                        utDeviceId = (String) result;
                        if (StringUtils.isBlank(utDeviceId)) {
                            // A blank UTDID falls back to the value from StringUtils.getUUID().
                            utDeviceId = StringUtils.getUUID();
                        }
                        rand = new Random();
                        appStartTime = System.currentTimeMillis();
                    } catch (Throwable e) {
                        if (UTAgent.enableLog) {
                            Log.i(TAG, "UTDevice get UTDID exception." + e.toString());
                        }
                    }
                }
            }).start();
        }
    }

    synchronized static String sessionId() {
        String sessionId = null;
        try {
            sequence++;
            // The ID is the device ID, a hyphen, the random int followed directly by the start
            // time, another hyphen, then a counter that starts at 1 on the first call.
            sessionId = utDeviceId + separator + (rand.nextInt(Integer.MAX_VALUE)) + appStartTime + separator + sequence;
        } catch (Throwable e) {
            if (UTAgent.enableLog) {
                Log.i(TAG, "Get sessionId exception." + e.toString());
            }
        }
        return sessionId;
    }
}
