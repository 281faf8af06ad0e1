/*
 * Parses a gateway or CDN answer into a success flag and a data object.
 */
package com.alibaba.mobileim.xblink.connect.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API answer: {"ret":["SUCCESS::..."],"data":{...}}. A plain config object without "ret"
 * counts as a success whose data is the object itself.
 */
public class ApiResponse {

    public boolean success;
    public JSONObject data;

    /**
     * Both fields are reset first, so an instance can be reused. For example,
     * {"ret":["SUCCESS::ok"],"data":{"a":1}} gives true with data {"a":1}. {"ret":[]} or
     * {"ret":["FAIL::x"]} gives false. {"k":1} gives true with the whole object as data. Null or
     * malformed JSON gives false with null data.
     */
    public ApiResponse parseJsonResult(String json) {
        success = false;
        data = null;
        if (json == null) {
            return this;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray ret = object.optJSONArray("ret");
            if (ret == null) {
                success = true;
                data = object;
            } else {
                success = ret.length() > 0 && ret.optString(0).startsWith("SUCCESS");
                data = object.optJSONObject("data");
            }
        } catch (JSONException e) {
            success = false;
        }
        return this;
    }

    public ApiResponse parseResult(String json) {
        return parseJsonResult(json);
    }
}
