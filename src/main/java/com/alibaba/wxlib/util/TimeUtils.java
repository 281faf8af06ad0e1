package com.alibaba.wxlib.util;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Today's midnight, in seconds.
     */
    public static long getCurDay0ClockInSec() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * A message id carries its send time, in seconds, in its upper 32 bits.
     */
    public static long getMsgTimeFromMsgId(long msgId) {
        return msgId >>> 32;
    }
}
