package com.alibaba.mobileim.xblink.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON answer of a bridge call: "ret" tells the outcome ("HY_SUCCESS", "HY_FAILED",
 * "HY_CLOSED", ...), other keys carry the data.
 */
public class WVResult {

    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";

    private final JSONObject json = new JSONObject();

    public WVResult() {
        setResult(FAIL);
    }

    public void setResult(String ret) {
        try {
            json.put("ret", ret);
        } catch (JSONException e) {
            // "ret" is a valid key
        }
    }

    public void setSuccess() {
        setResult(SUCCESS);
    }

    public void addData(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // a null key is ignored
        }
    }

    public JSONObject getJsonObject() {
        return json;
    }

    public String toJsonString() {
        return json.toString();
    }
}
