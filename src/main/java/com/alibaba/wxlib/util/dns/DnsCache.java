/*
 * A process-wide cache from host to IP, with a ten-minute lifetime per entry. saveDnsCache records
 * the IP together with the time it was saved. getDnsCache returns the IP only while the static
 * EnableDNSCache flag is set and the entry is still young enough, and it drops expired entries.
 */
package com.alibaba.wxlib.util.dns;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the address each host last resolved to, for a while.
 */
public class DnsCache {

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final long TTL = 10 * 60 * 1000;
    /**
     * Starts false, so lookups return null until a caller sets it. Saving still stores entries
     * while it is off.
     */
    public static boolean EnableDNSCache;
    private static final DnsCache sInstance = new DnsCache();

    private final ConcurrentHashMap<String, String> mIps = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, Long> mTimes = new ConcurrentHashMap<String, Long>();

    public static DnsCache getInstance() {
        return sInstance;
    }

    public String getDnsCache(String host) {
        if (!EnableDNSCache || host == null) {
            return null;
        }
        Long time = mTimes.get(host);
        // An entry exactly TTL old still counts; one millisecond later it is removed. A host with
        // no saved time counts as missing.
        if (time == null || System.currentTimeMillis() - time > TTL) {
            mIps.remove(host);
            mTimes.remove(host);
            return null;
        }
        return mIps.get(host);
    }

    public void saveDnsCache(String host, String ip) {
        if (host != null && ip != null) {
            mIps.put(host, ip);
            mTimes.put(host, System.currentTimeMillis());
        }
    }
}
