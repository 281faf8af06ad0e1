package com.alibaba.mobileim.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, per request key, whether a request is started, loading or finished, so the same
 * request is not sent again while it is still loading.
 */
public class IMRequestStatusUtil {

    private static final int START = 0;
    private static final int LOADING = 1;
    private static final int FINISH = 2;

    private static final Map<String, Integer> sStatus = new ConcurrentHashMap<String, Integer>();

    public static boolean contains(String key) {
        return sStatus.containsKey(key);
    }

    public static boolean isStart(String key) {
        Integer status = sStatus.get(key);
        return status != null && status == START;
    }

    public static boolean isFinish(String key) {
        Integer status = sStatus.get(key);
        return status != null && status == FINISH;
    }

    public static void setLoadStatus(String key) {
        sStatus.put(key, LOADING);
    }

    public static void setFinishStatus(String key) {
        sStatus.put(key, FINISH);
    }
}
