/*
 * Keeps remote config files in a static cache keyed first by tag and then by file name. Each value
 * is a JSONObject whose "sign" field holds a signature string and whose "data" field holds a JSON
 * string of config name and value pairs. initConfig loads one tag's entries from
 * SharedPreferences, and saveConfig writes to both the cache and the preferences. The getters read
 * only the cache, so they return "" or null until initConfig or saveConfig has run for that tag.
 * Preference keys are the tag followed directly by the file name.
 */
package com.alibaba.mobileim.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
/**
 * Created lazily by initConfig or saveConfig; the outer map is concurrent, but each per-tag file
 * map is a plain HashMap.
 */
private static Map<String, HashMap<String, JSONObject>> configCache;
    /**
     * Tags already loaded; a repeat initConfig for the same tag returns without reading the
     * preferences again.
     */
    private static Map<String, Boolean> initCache;
    private static final String TAG = "ConfigManager";


    public synchronized static void initConfig(String tag) {
        if (configCache == null) {
            configCache = new ConcurrentHashMap<String, HashMap<String, JSONObject>>();
        }
        if (initCache == null) {
            initCache = new ConcurrentHashMap<String, Boolean>();
        }
        if (initCache.get(tag) != null && initCache.get(tag)) {
            return;
        }
        // Marked before loading, so a tag whose entries fail to parse is not retried on a later
        // call.
        initCache.put(tag, true);

        SharedPreferences preferences = IMPrefsTools.getPreferences(SysUtil.sApp, ConfigConstants.CONFIG_SP_NAME);
        Map<String, ?> prefs = preferences.getAll();
        HashMap<String, JSONObject> fileMap = new HashMap<String, JSONObject>();
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            // Prefix match strips the tag from the key: with tag "u1", the key "u1im.common"
            // becomes file "im.common".
            if (entry.getKey().startsWith(tag)) {
                String fileName = entry.getKey().substring(tag.length());
                // Values are cast to String, which matches what saveConfig writes.
                String value = (String) entry.getValue();
                try {
                    JSONObject oj = new JSONObject(value);
                    fileMap.put(fileName, oj);
                } catch (JSONException e) {
                    WxLog.e(TAG, "initConfig failed:" + value);
                }
            }
        }
        // Replaces the tag's file map with the one just read.
        configCache.put(tag, fileMap);
    }

    /**
     * Returns "" when the cache, the tag or the file is absent, or when the file has no string
     * "sign" field.
     */
    public static String getSign(String tag, String fileName) {
        String sign = "";
        if (configCache == null) {
            return sign;
        } else if (!configCache.containsKey(tag) || !configCache.get(tag).containsKey(fileName)) {
            return sign;
        }
        JSONObject fileMap = configCache.get(tag).get(fileName);
        try {
            sign = fileMap.getString("sign");
        } catch (JSONException e) {
        }
        return sign;
    }

    /**
     * Returns null when the cache, tag, file or "data" field is missing, or when "data" fails to
     * parse; otherwise it returns a new map with every pair from "data".
     */
    public static HashMap<String, String> getConfigs(String tag, String fileName) {
        HashMap<String, String> result = null;
        if (configCache == null) {
            return result;
        }
        JSONObject fileMap = null;
        if (configCache.containsKey(tag) && configCache.get(tag).containsKey(fileName)) {
            fileMap = configCache.get(tag).get(fileName);
            try {
                if (fileMap.has("data")) {
                    result = new HashMap<String, String>();
                    // "data" holds a string, so it is parsed again into a JSONObject on every
                    // call.
                    JSONObject data = new JSONObject(fileMap.getString("data"));
                    Iterator<String> it = data.keys();
                    String key;
                    while (it.hasNext()) {
                        key = it.next();
                        result.put(key, data.getString(key));
                    }
                }
            } catch (JSONException e) {
                return null;
            }
        }
        return result;
    }


    /**
     * Returns the value of one config name, or null after logging which level (tag, file, data or
     * key) was missing.
     */
    public static String getConfig(String tag, String fileName, String configName) {
        if (configCache == null) {
            Log.e(TAG, "configCache null");
            return null;
        }
        JSONObject fileMap = null;
        if (configCache.containsKey(tag) && configCache.get(tag).containsKey(fileName)) {
            fileMap = configCache.get(tag).get(fileName);
            try {
                if (fileMap.has("data")) {
                    JSONObject data = new JSONObject(fileMap.getString("data"));
                    if (data.has(configName)) {
                        return data.getString(configName);
                    } else {
                        WxLog.e(TAG, "No value for " + configName);
                    }
                }
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
                return null;
            }
        } else {
            if (!configCache.containsKey(tag)) {
                WxLog.e(TAG, "configCache not contain " + tag + " " + configName);
            } else {
                WxLog.e(TAG, "configCache not contain " + fileName + " " + configName + " " + configCache.get(tag).size());
            }
        }
        return null;
    }


    /**
     * Creates the cache and the tag's map if needed, then replaces the file entry in memory and in
     * preferences. initCache is not set, so a later initConfig for this tag still reads the
     * preferences, and apply has already put this entry into them in memory.
     */
    public static void saveConfig(String tag, String fileName, JSONObject config) {
        if (configCache == null) {
            configCache = new ConcurrentHashMap<String, HashMap<String, JSONObject>>();
        }
        HashMap<String, JSONObject> fileMap;
        if (configCache.containsKey(tag)) {
            fileMap = configCache.get(tag);
        } else {
            fileMap = new HashMap<String, JSONObject>();
            configCache.put(tag, fileMap);
        }
        fileMap.put(fileName, config);
        IMPrefsTools.getPreferences(SysUtil.sApp, ConfigConstants.CONFIG_SP_NAME).edit().putString(tag + fileName, config.toString()).apply();
    }


}
