package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The client data that travels with a sent message: the message's extra info as a JSON object
 * of strings (read back by MsgConverter.unpackClientData / InetPush.unpackClientData).
 */
public class SocketMsgPacker {

    private static final String TAG = "SocketMsgPacker";

    public static final int TYPE_P2P = 0;
    public static final int TYPE_TRIBE = 1;

    /**
     * @param msg  the message
     * @param type {@link #TYPE_P2P} or {@link #TYPE_TRIBE}
     * @return the JSON text, or null when the message has no extra info
     */
    public String getClientData(IMsg msg, int type) {
        if (msg == null) {
            return null;
        }
        Map<String, String> info = msg.getMsgExInfo();
        if (info == null || info.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : info.entrySet()) {
                if (e.getKey() != null) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "getClientData", e);
            return null;
        }
        return json.toString();
    }
}
