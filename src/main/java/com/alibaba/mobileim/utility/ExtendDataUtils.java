package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value from a conversation's extend data, a JSON object.
 */
public class ExtendDataUtils {

    public static String getData(String extendData, String key) {
        if (TextUtils.isEmpty(extendData) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return new JSONObject(extendData).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
