package com.alibaba.sdk.android.media.utils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A server's answer: its HTTP status and body, read in full when built.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public boolean useHttpDNS;

    public NetworkResponse(HttpURLConnection connection) throws Exception {
        statusCode = connection.getResponseCode();
        InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        try {
            data = in == null ? new byte[0] : IoUtils.toBytes(in);
        } finally {
            connection.disconnect();
        }
    }

    public boolean isOk() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public String getStrBody() {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The string under key in the JSON body; null when the body is no JSON or lacks it.
     */
    public static String parseValueFromJson(String json, String key) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }
}
