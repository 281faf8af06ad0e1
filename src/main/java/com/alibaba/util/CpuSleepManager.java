package com.alibaba.util;

import android.os.SystemClock;

/**
 * Remembers when the CPU was last seen asleep: the gap between wall clock and uptime grows while
 * the device sleeps.
 */
public class CpuSleepManager {

    private static long sLastGap = -1;
    private static long sSleepDuration;

    public static void setSleepDuration() {
        long gap = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
        if (sLastGap >= 0) {
            sSleepDuration = gap - sLastGap;
        }
        sLastGap = gap;
    }

    public static long getSleepDuration() {
        return sSleepDuration;
    }
}
