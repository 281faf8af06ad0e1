/*
 * Keeps three running totals per command number in a long array: requests sent, responses received
 * and response bytes. stat creates a zeroed array on a command's first use. stat is called only
 * from the synchronized static methods, which all lock the class, so the SparseArray is only
 * touched under that lock.
 */
package com.alibaba.wxlib.track;

import android.util.SparseArray;

/**
 * Counts the socket requests sent and the response bytes received per command.
 */
public class SocketTrafficStatsUtil {

    private static final SparseArray<long[]> sStats = new SparseArray<long[]>();

    private static long[] stat(int cmd) {
        long[] s = sStats.get(cmd);
        if (s == null) {
            // Index 0 counts sent requests, 1 received responses and 2 response bytes, which is
            // the order dump prints them in.
            s = new long[3];
            sStats.put(cmd, s);
        }
        return s;
    }

    public static synchronized void add(int cmd) {
        stat(cmd)[0]++;
    }

    public static synchronized void addResponseSize(int cmd, int size) {
        long[] s = stat(cmd);
        s[1]++;
        s[2] += size;
    }

    public static synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sStats.size(); i++) {
            long[] s = sStats.valueAt(i);
            // Commands print in hex in ascending key order, so command 257 with two requests sent
            // prints as 101: sent=2.
            sb.append(Integer.toHexString(sStats.keyAt(i))).append(": sent=").append(s[0])
                    .append(" received=").append(s[1]).append(" bytes=").append(s[2]).append('\n');
        }
        return sb.toString();
    }
}
