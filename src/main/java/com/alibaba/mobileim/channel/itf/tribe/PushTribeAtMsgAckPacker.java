package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members have read an @ message of the user: body {"uuid": the @ message, "uid": the reader}
 * or {"uuids":[...], "uid"}. Each read message becomes an @ acknowledgement
 * (isAtMsgAck) carrying the message id and the reader.
 */
public class PushTribeAtMsgAckPacker extends PushTribeBaseMsgPacker {

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body == null) {
            return false;
        }
        String reader = body.optString("uid", fromId);
        JSONArray ids = body.optJSONArray("uuids");
        if (ids == null) {
            ids = new JSONArray().put(body.optString("uuid"));
        }
        for (int i = 0; i < ids.length(); i++) {
            String acked = ids.optString(i);
            if (acked.length() == 0) {
                continue;
            }
            MessageItem item = newItem(uuid + i, 0);
            item.setAtMsgAck(true);
            item.setAtMsgAckUUid(acked);
            item.setAtMsgAckUid(reader);
            msgItems.add(item);
        }
        return !msgItems.isEmpty();
    }
}
