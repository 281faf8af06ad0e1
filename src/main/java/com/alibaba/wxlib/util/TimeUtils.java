package com.alibaba.wxlib.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Today's midnight, in seconds.
     */
    public static long getCurDay0ClockInSec() {
        return getGivenDay0ClockInSec(System.currentTimeMillis());
    }

    /**
     * The midnight that starts the day of timeInMillis, in seconds.
     */
    public static long getGivenDay0ClockInSec(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * The midnight that ends the day of timeInMillis, in seconds.
     */
    public static long getGivenDay24ClockInSec(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getGivenDay0ClockInSec(timeInMillis) * 1000);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * A message id carries its send time, in seconds, in its upper 32 bits.
     */
    public static long getMsgTimeFromMsgId(long msgId) {
        return msgId >>> 32;
    }

    /**
     * A duration given as text in unit, shown as "m:ss" (or "h:mm:ss"); "0:00" when unreadable.
     */
    public static String strToFormatTime(String duration, TimeUnit unit) {
        long seconds;
        try {
            seconds = unit.toSeconds(Long.parseLong(duration.trim()));
        } catch (RuntimeException e) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
