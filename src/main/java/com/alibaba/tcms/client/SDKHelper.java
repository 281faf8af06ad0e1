/*
 * Stores one record per app in the private SharedPreferences file tcms_sdk_clients, keyed by app
 * name, as a JSON object of appKey, disable flag, both priorities and regTime. read and write
 * convert between that JSON and ClientRegInfo; lookups build on getClient and getSdkMap, while
 * regClient and the enable and disable calls read this app's own record, change it and write it
 * back. The app name is never stored in the JSON; read takes it from the key.
 */
package com.alibaba.tcms.client;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps registered with the push service on this device, kept by app name.
 */
public class SDKHelper {

    private static final String PREFS = "tcms_sdk_clients";
    private static final SDKHelper sInstance = new SDKHelper();

    public static SDKHelper getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * optString, optBoolean, optInt and optLong fill a missing field with "", false, 0 or 0, so
     * null comes back only when the text is not a JSON object at all.
     */
    private static ClientRegInfo read(String appName, String json) {
        try {
            JSONObject o = new JSONObject(json);
            ClientRegInfo info = new ClientRegInfo();
            info.appname = appName;
            info.appKey = o.optString(ClientRegInfo.APP_KEY);
            info.disable = o.optBoolean(ClientRegInfo.DISABLE_FIELD);
            info.clientPriority = o.optInt(ClientRegInfo.CLIENT_PRIORITY_FIELD);
            info.servicePriority = o.optInt(ClientRegInfo.SERVICE_PRIORITY_FIELD);
            info.regTime = o.optLong(ClientRegInfo.REG_TIME_FIELD);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void write(Context context, ClientRegInfo info) {
        JSONObject o = new JSONObject();
        try {
            o.put(ClientRegInfo.APP_KEY, info.appKey);
            o.put(ClientRegInfo.DISABLE_FIELD, info.disable);
            o.put(ClientRegInfo.CLIENT_PRIORITY_FIELD, info.clientPriority);
            // A null servicePriority is stored as 0, the same value read gives for a missing
            // field.
            o.put(ClientRegInfo.SERVICE_PRIORITY_FIELD, info.servicePriority == null ? 0 : info.servicePriority);
            o.put(ClientRegInfo.REG_TIME_FIELD, info.regTime);
        } catch (JSONException e) {
            return;
        }
        // A JSONException above returns before this, leaving the stored record unchanged; apply
        // updates the in-memory preferences at once and the file later.
        prefs(context).edit().putString(info.appname, o.toString()).apply();
    }

    public static Map<String, ClientRegInfo> getSdkMap(Context context) {
        Map<String, ClientRegInfo> map = new HashMap<String, ClientRegInfo>();
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            // String.valueOf turns a value of any type into text first; entries that do not parse
            // as JSON objects are left out of the map.
            ClientRegInfo info = read(e.getKey(), String.valueOf(e.getValue()));
            if (info != null) {
                map.put(e.getKey(), info);
            }
        }
        return map;
    }

    public static ClientRegInfo getClient(Context context, String appName) {
        String json = prefs(context).getString(appName, null);
        return json == null ? null : read(appName, json);
    }

    /**
     * Registers this app under its package name for appKey, keeping an earlier registration.
     */
    public static ClientRegInfo regClient(Context context, String appKey) {
        ClientRegInfo info = getClient(context, context.getPackageName());
        if (info == null) {
            info = new ClientRegInfo();
            info.appname = context.getPackageName();
        }
        info.appKey = appKey;
        write(context, info);
        return info;
    }

    public static void unRegClient(Context context, String appName) {
        prefs(context).edit().remove(appName).apply();
    }

    /**
     * Scans every record; with two apps sharing an appKey the one returned depends on HashMap
     * order, and a null appKey gives null.
     */
    public static String getAppName(Context context, String appKey) {
        for (ClientRegInfo info : getSdkMap(context).values()) {
            if (appKey != null && appKey.equals(info.appKey)) {
                return info.appname;
            }
        }
        return null;
    }

    private static void setDisable(Context context, boolean disable) {
        ClientRegInfo info = getClient(context, context.getPackageName());
        // Only an app already registered is changed; otherwise nothing is written.
        if (info != null) {
            info.disable = disable;
            write(context, info);
        }
    }

    public static void enableClient(Context context) {
        setDisable(context, false);
    }

    public static void disableClient(Context context) {
        setDisable(context, true);
    }
}
