package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches the latest cloud messages with several contacts, each since its own time.
 */
public class CloudGetRecentBatchMsgRequest extends CloudFieldRequest {

    public void addUids(Map<String, Long> uids) {
        put("uids", new JSONObject(uids));
    }

    public void addCount(int count) {
        put("count", count);
    }
}
