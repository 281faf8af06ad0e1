/*
 * Flattens a message's extra-info JSON into a map of strings.
 */
package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnpackMsgUtil {

    /**
     * The extra info of a message: its JSON object's pairs as text.
     */
    public static Map<String, String> getMsgExtraInfo(String extra) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Malformed text throws here, before any pair is copied, so the warning is logged and
            // an empty map comes back.
            JSONObject json = new JSONObject(extra);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString renders numbers and nested values as text, so {"noRead":1} yields
                // "noRead" → "1", which MsgFeatureUtil treats as set.
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            WxLog.w("UnpackMsgUtil", "getMsgExtraInfo " + extra, e);
        }
        return map;
    }
}
