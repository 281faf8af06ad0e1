package com.alibaba.tcms.utils;

import com.alibaba.tcms.TCMPushIO;

/**
 * The push server's time, falling back to the local clock when it is unknown.
 */
public class TcmsTimeUtils {

    public static long getServerTimeInMillis() {
        long time = TCMPushIO.getInstance().getServiceTime();
        return time > 0 ? time : System.currentTimeMillis();
    }

    public static long getServerTimeInSec() {
        return getServerTimeInMillis() / 1000;
    }
}
