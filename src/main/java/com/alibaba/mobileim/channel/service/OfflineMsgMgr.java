/*
 * Turns a server answer of offline messages into pushes to the channel listener. handleOfflineMsg
 * unpacks the protocol answer, parses its JSON into MessageItems marked offline, groups them by
 * sender and only after all entries parsed calls onPushMessage once per sender.
 */
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspOfflinemsg;
import com.alibaba.mobileim.xplugin.support.IXDeviceMsgBProcesser;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeInetPush;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the messages kept by the server while the account was offline. The answer's data is
 * JSON: a "messages" array whose entries name the sender (fromId), the id, the time, the subtype
 * and the content.
 */
class OfflineMsgMgr {

    private static final String TAG = "OfflineMsgMgr";

    static IXTribeInetPush ixTribeInetPush;
    static IXDeviceMsgBProcesser ixDeviceMsgBProcesser;

    static void handleOfflineMsg(WXContextDefault wxContext, IChannelListener listener, byte[] data, int bizId,
                                 String pushId, boolean dingdong) {
        ImRspOfflinemsg rsp = new ImRspOfflinemsg();
        // A non-zero unpack result or a non-zero server retcode drops the whole answer, with only
        // a log line.
        if (rsp.unpackData(data) != 0 || rsp.getRetcode() != 0) {
            WxLog.w(TAG, "offline messages unpack failed");
            return;
        }
        // Insertion order means senders are pushed in the order they first appear in the answer.
        Map<String, List<MessageItem>> byContact = new LinkedHashMap<String, List<MessageItem>>();
        try {
            // A missing "messages" array gives no entries and so no pushes.
            JSONArray messages = new JSONObject(rsp.getRspData()).optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject msg = messages.getJSONObject(i);
                // Messages are grouped by the converted id, so two raw ids that convert alike end
                // up in one push.
                String fromId = AccountUtils.tbIdToHupanId(msg.optString("fromId"));
                // A missing msgId, time or subType reads as 0 through the opt getters.
                MessageItem item = new MessageItem(msg.optLong("msgId"));
                item.setAuthorId(fromId);
                item.setAuthorName(msg.optString("fromName"));
                item.setTime(msg.optLong("time"));
                item.setSubType(msg.optInt("subType"));
                item.setContent(msg.optString("content"));
                item.setIsOffline(true);
                List<MessageItem> list = byContact.get(fromId);
                if (list == null) {
                    list = new ArrayList<MessageItem>();
                    byContact.put(fromId, list);
                }
                list.add(item);
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "offline messages", e);
            return;
        }
        // The grouping bizId, pushId and dingdong are the same for every sender's push.
        for (Map.Entry<String, List<MessageItem>> entry : byContact.entrySet()) {
            listener.onPushMessage(entry.getKey(), entry.getValue(), bizId, pushId, dingdong);
        }
    }
}
