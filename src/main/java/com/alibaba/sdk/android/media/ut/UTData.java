/*
 * Collects one statistics event for UTDataReport to send: a name plus string properties filled by
 * the put*Properties groups. Each group writes fixed keys into one shared map, so when two groups
 * share a key, such as namespace, the later call wins.
 */
package com.alibaba.sdk.android.media.ut;

import java.util.HashMap;
import java.util.Map;

/**
 * One event of the SDK's own statistics: its name and properties.
 */
public class UTData {

    final String event;
    final Map<String, String> properties = new HashMap<String, String>();

    public UTData(String event) {
        this.event = event;
    }

    public void putCommonProperties(long elapsed, int code, String message, long startTime, String sessionId) {
        put("elapsed", elapsed);
        put("code", code);
        put("message", message);
        put("startTime", startTime);
        put("sessionId", sessionId);
        put("appKey", UTAgent.mediaAppKey);
        put("userNick", UTAgent.userNick);
    }

    public void putUploadProperties(String namespace, String requestId, boolean useHttpDNS, String dir, String name, long size) {
        put("namespace", namespace);
        put("requestId", requestId);
        put("useHttpDNS", useHttpDNS);
        put("dir", dir);
        put("name", name);
        put("size", size);
    }

    public void putTokenProperties(String namespace, String requestId) {
        put("namespace", namespace);
        put("requestId", requestId);
    }

    public void putHttpDNSProperties(String host) {
        put("host", host);
    }

    /**
     * A null value is skipped and its key stays absent; any other value is stored through
     * String.valueOf, so a long 1024 becomes "1024".
     */
    private void put(String key, Object value) {
        if (value != null) {
            properties.put(key, String.valueOf(value));
        }
    }
}
