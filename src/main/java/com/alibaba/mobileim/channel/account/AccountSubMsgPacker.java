/*
 * Turns a list of SubMsgConfig into a JSON text with a "configs" array, and back again. packData
 * writes whatever list is held. unpackData swaps in a new list only when the whole text reads
 * without error. addSubMsgConfigs keeps the given list object itself, so later changes the caller
 * makes to it show up in packData.
 */
package com.alibaba.mobileim.channel.account;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribed message settings as JSON: {"configs":[{"id","pid","title","logo","child","new",
 * "subscribed","uninstall"}...]}.
 */
public class AccountSubMsgPacker {

    private static final String TAG = "AccountSubMsgPacker";

    private List<SubMsgConfig> configs = new ArrayList<SubMsgConfig>();

    /**
     * The settings that packData writes.
     */
    public void addSubMsgConfigs(List<SubMsgConfig> list) {
        // A null list is ignored, so configs is never null for the loop in packData.
        if (list != null) {
            configs = list;
        }
    }

    public List<SubMsgConfig> getSubMsgConfigs() {
        return configs;
    }

    public String packData() {
        JSONArray array = new JSONArray();
        try {
            for (SubMsgConfig c : configs) {
                JSONObject o = new JSONObject();
                o.put("id", c.id);
                o.put("pid", c.pid);
                o.put("title", c.title);
                o.put("logo", c.logoUrl);
                o.put("child", c.isChild);
                o.put("new", c.isNew);
                o.put("subscribed", c.isSubscribed);
                o.put("uninstall", c.canUninstall);
                array.put(o);
            }
            return new JSONObject().put("configs", array).toString();
        } catch (JSONException e) {
            WxLog.w(TAG, "packData", e);
            // On a JSONException callers get null instead of text.
            return null;
        }
    }

    /**
     * 0 when the text held the settings, which then replace those held, -1 otherwise.
     */
    public int unpackData(String text) {
        try {
            JSONArray array = new JSONObject(text).getJSONArray("configs");
            List<SubMsgConfig> read = new ArrayList<SubMsgConfig>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SubMsgConfig c = new SubMsgConfig();
                // The field is an Integer, so id stays null when the key is absent. A value that
                // is not a number makes getInt throw, and that fails the whole unpack.
                c.id = o.has("id") ? o.getInt("id") : null;
                c.pid = o.optInt("pid");
                c.title = o.optString("title");
                c.logoUrl = o.optString("logo");
                // A missing "child" is taken from pid: pid 7 gives true and pid 0 gives false.
                c.isChild = o.optBoolean("child", c.pid != 0);
                c.isNew = o.optBoolean("new");
                // An entry without "subscribed" counts as subscribed.
                c.isSubscribed = o.optBoolean("subscribed", true);
                c.canUninstall = o.optBoolean("uninstall");
                read.add(c);
            }
            // The held list is replaced only after every entry has been read, so any failure
            // leaves the old settings in place.
            configs = read;
            return 0;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }
}
