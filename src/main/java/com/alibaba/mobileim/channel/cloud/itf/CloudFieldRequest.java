package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;

/**
 * A cloud request that adds fields of its own to both forms of the request.
 */
abstract class CloudFieldRequest extends CloudBaseRequest {

    protected void put(String key, Object value) {
        params.put(key, String.valueOf(value));
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            WxLog.w("CloudRequest", key, e);
        }
    }

    protected void remove(String key) {
        params.remove(key);
        jsonObject.remove(key);
    }
}
