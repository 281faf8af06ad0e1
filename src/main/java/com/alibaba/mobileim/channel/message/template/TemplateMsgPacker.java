/*
 * Converts a template message to a flat JSON object and back, keyed by the field names, for the
 * message held since construction. packData reads all eighteen getters, unpackData parses the text
 * and then calls all eighteen setters, and toNotifyPlugin turns the same kind of text into a
 * NotifyPlugin without a message object.
 */
package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a template message as a JSON object with one key per field, and reads it back.
 */
public class TemplateMsgPacker {

    private static final String TAG = "TemplateMsgPacker";

    private final ITemplatePackerMsg msg;
    private final ImageMsgPacker imagePacker;

    public TemplateMsgPacker(ITemplatePackerMsg msg) {
        // The image packer is left null.
        this(msg, null);
    }

    public TemplateMsgPacker(ITemplatePackerMsg msg, ImageMsgPacker imagePacker) {
        this.msg = msg;
        this.imagePacker = imagePacker;
    }

    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tmpid", msg.getTmpid());
            // A null string drops its key, as org.json removes a key put with null.
            json.put("tmp", msg.getTmp());
            json.put("title", msg.getTitle());
            json.put("summary", msg.getSummary());
            json.put("icon", msg.getIcon());
            json.put("groupid", msg.getGroupid());
            json.put("groupType", msg.getGroupType());
            json.put("degreeText", msg.getDegreeText());
            json.put("degreeType", msg.getDegreeType());
            json.put("expiretime", msg.getExpiretime());
            json.put("action", msg.getAction());
            json.put("usertrackArgs", msg.getUsertrackArgs());
            json.put("data", msg.getData());
            json.put("layout", msg.getLayout());
            json.put("bgLeft", msg.getBgLeft());
            json.put("bgRight", msg.getBgRight());
            json.put("bgCenter", msg.getBgCenter());
            // org.json rejects NaN and infinite doubles here, so a message whose wd is NaN makes
            // packData return null.
            json.put("wd", msg.getWd());
        } catch (JSONException e) {
            WxLog.w(TAG, "packData", e);
            return null;
        }
        return json.toString();
    }

    /**
     * 0 when the text was a template message, -1 when it was not JSON.
     */
    public int unpackData(String text) {
        JSONObject json;
        try {
            // Only parsing is guarded: on -1 no setter has run, so the message is unchanged.
            json = new JSONObject(text);
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackData", e);
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
        // Absent keys give defaults: "{}" yields tmpid 0, every string "", and wd NaN.
        msg.setTmpid(json.optInt("tmpid"));
        msg.setTmp(json.optString("tmp"));
        msg.setTitle(json.optString("title"));
        msg.setSummary(json.optString("summary"));
        msg.setIcon(json.optString("icon"));
        msg.setGroupid(json.optString("groupid"));
        msg.setGroupType(json.optInt("groupType"));
        msg.setDegreeText(json.optString("degreeText"));
        msg.setDegreeType(json.optString("degreeType"));
        msg.setExpiretime(json.optInt("expiretime"));
        msg.setAction(json.optString("action"));
        msg.setUsertrackArgs(json.optString("usertrackArgs"));
        msg.setData(json.optString("data"));
        msg.setLayout(json.optString("layout"));
        msg.setBgLeft(json.optString("bgLeft"));
        msg.setBgRight(json.optString("bgRight"));
        msg.setBgCenter(json.optString("bgCenter"));
        msg.setWd(json.optDouble("wd"));
        return 0;
    }

    /**
     * A template message that arrives as a plugin notice: its plugin type (3, 4 or 6), title and
     * the whole message, its summary too, as body; null when the text is not JSON.
     */
    public static NotifyPlugin toNotifyPlugin(String text, long msgId) {
        try {
            JSONObject json = new JSONObject(text);
            NotifyPlugin plugin = new NotifyPlugin();
            // The plugin type comes from "bizType", a key unpackData does not read.
            plugin.setPluginType(json.optInt("bizType"));
            // The message id becomes the item id in decimal, e.g. 42 gives "42".
            plugin.setItemid(String.valueOf(msgId));
            plugin.setTitle(json.optString("title"));
            // The whole raw text is kept as the body, so every template field can be parsed again
            // from it.
            plugin.setMsgbody(text);
            // A missing "extraFlag" or "expiretime" gives 0.
            plugin.setExtraFlag(json.optInt("extraFlag"));
            plugin.setExpireTime(json.optInt("expiretime"));
            return plugin;
        } catch (JSONException e) {
            WxLog.w(TAG, "toNotifyPlugin", e);
            return null;
        }
    }
}
