package com.alibaba.mobileim.channel.itf.subscribemsg;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribed messages (trade and logistics notices): a JSON card with a header (T1..T3, buttons
 * B1..B3) and regions with actions. As plugin notices their ids live above SUBMSG_BASE.
 */
public class SubscribeMsg {

    private static final String TAG = "SubscribeMsg";
    private static final int SUBMSG_BASE = 10000;

    public static int getLocalSubmsgId(int serverId) {
        return SUBMSG_BASE + serverId;
    }

    public static int getServerSubMsgId(int localId) {
        return localId - SUBMSG_BASE;
    }

    /**
     * The conversation of the subscribed messages of type serverId: plugin notices live in
     * "sysplugin" + their local plugin id.
     */
    public static String getConversationId(int serverId) {
        return "sysplugin" + getLocalSubmsgId(serverId);
    }

    public static boolean isSubmsgType(int pluginId) {
        return pluginId > SUBMSG_BASE;
    }

    /**
     * The card as a plugin notice; the whole card is its body.
     */
    public static NotifyPlugin toNotifyPlugin(String json) {
        NotifyPlugin plugin = new NotifyPlugin();
        plugin.setMsgbody(json);
        try {
            JSONObject card = new JSONObject(json);
            plugin.setItemid(card.optString("id", "0"));
            plugin.setTitle(card.optString("title"));
            plugin.setExtraFlag(card.optInt("extraFlag"));
        } catch (JSONException e) {
            WxLog.w(TAG, "toNotifyPlugin", e);
            plugin.setItemid("0");
        }
        return plugin;
    }

    public static TAction unpackAction(JSONArray commands) {
        TAction action = new TAction();
        for (int i = 0; commands != null && i < commands.length(); i++) {
            String command = commands.optString(i);
            if (!TextUtils.isEmpty(command)) {
                action.mCommands.add(command);
            }
        }
        return action;
    }

    public static TButton unpackButton(JSONObject json) {
        TButton button = new TButton();
        if (json != null) {
            button.mLable = json.optString("label");
            button.mAction = unpackAction(json.optJSONArray("action"));
        }
        return button;
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
