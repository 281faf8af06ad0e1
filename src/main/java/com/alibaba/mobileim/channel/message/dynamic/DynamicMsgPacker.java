/*
 * Reads a dynamic card's JSON text into the DynamicMsg given at construction, filling its business
 * type, business id and operation; the business account is not read from the text and keeps
 * whatever value it had.
 */
package com.alibaba.mobileim.channel.message.dynamic;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a dynamic card's JSON: {"bizType","bizUuid","opType","title",...}.
 */
public class DynamicMsgPacker {

    private final DynamicMsg msg;

    public DynamicMsgPacker(DynamicMsg msg) {
        this.msg = msg;
    }

    /**
     * Returns 0 when the text parses, else -1; an absent key becomes an empty string, since
     * optString defaults to "".
     */
    public int unpackData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            msg.setBizType(json.optString("bizType"));
            msg.setBizUuid(json.optString("bizUuid"));
            msg.setOpType(json.optString("opType"));
            return 0;
        } catch (JSONException e) {
            WxLog.w("DynamicMsgPacker", "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
