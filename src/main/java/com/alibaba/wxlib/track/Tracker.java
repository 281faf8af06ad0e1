/*
 * Writes debug log lines when a session starts and ends, and times single steps. beginStep returns
 * an opaque object holding the step's label and its start time, and the caller hands that object
 * back to endStep to log the time taken.
 */
package com.alibaba.wxlib.track;

import android.os.SystemClock;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Times the steps of a session (opening a chat, say) and logs how long each took.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private static class Step {
        final String name;
        /**
         * elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
         * changes, so durations stay correct.
         */
        final long start = SystemClock.elapsedRealtime();

        Step(String name) {
            this.name = name;
        }
    }

    public static void startSession(String session) {
        WxLog.d(TAG, "start " + session);
    }

    public static void endSession(String session, int result) {
        WxLog.d(TAG, "end " + session + " result=" + result);
    }

    public static Object beginStep(String name, String desc) {
        return new Step(name + " " + desc);
    }

    public static void endStep(Object step, int result, String desc) {
        // Anything that beginStep did not create, null included, is ignored silently.
        if (step instanceof Step) {
            Step s = (Step) step;
            WxLog.d(TAG, s.name + " took " + (SystemClock.elapsedRealtime() - s.start) + "ms result=" + result + " " + desc);
        }
    }
}
