package com.alibaba.wxlib.track;

import java.util.HashMap;
import java.util.Map;

/**
 * How many requests went to each url (host plus path); callers lock the map while they update
 * it.
 */
public class TrafficStatsManager {

    public static final Map<String, Integer> sUrlCountMap = new HashMap<String, Integer>();

    /** a copy of the counts, taken under the lock */
    public static Map<String, Integer> snapshot() {
        synchronized (sUrlCountMap) {
            return new HashMap<String, Integer>(sUrlCountMap);
        }
    }

    public static void clear() {
        synchronized (sUrlCountMap) {
            sUrlCountMap.clear();
        }
    }
}
