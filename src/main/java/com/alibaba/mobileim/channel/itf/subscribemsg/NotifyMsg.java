/*
 * Turns the JSON of a system notice into a NotifyPlugin, mapping id, title, content, image and url
 * onto the plugin's fields; malformed JSON is logged and yields null, so callers must check for
 * null.
 */
package com.alibaba.mobileim.channel.itf.subscribemsg;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A system notice as a plugin notice: title, text, picture and link of the JSON notice.
 */
public class NotifyMsg {

    private static final String TAG = "NotifyMsg";

    public static NotifyPlugin toSystemNotifyPlugin(String json) {
        try {
            JSONObject notice = new JSONObject(json);
            NotifyPlugin plugin = new NotifyPlugin();
            // A missing id becomes "0", while the other fields fall back to the empty string; for
            // example {"title":"Hi"} gives item id "0" and an empty body.
            plugin.setItemid(notice.optString("id", "0"));
            plugin.setTitle(notice.optString("title"));
            plugin.setMsgbody(notice.optString("content"));
            plugin.setImageurl(notice.optString("image"));
            plugin.setDetailurl(notice.optString("url"));
            return plugin;
        } catch (JSONException e) {
            WxLog.w(TAG, "toSystemNotifyPlugin", e);
            return null;
        }
    }
}
