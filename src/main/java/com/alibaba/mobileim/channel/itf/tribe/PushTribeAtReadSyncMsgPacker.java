package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user read @ messages on another device: body {"uuids":[...]} (or {"uuid"}). Each
 * becomes an item with that message's id marked as read (isAtMsgHasRead).
 */
public class PushTribeAtReadSyncMsgPacker extends PushTribeBaseMsgPacker {

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body == null) {
            return false;
        }
        JSONArray ids = body.optJSONArray("uuids");
        if (ids == null) {
            ids = new JSONArray().put(body.optLong("uuid"));
        }
        for (int i = 0; i < ids.length(); i++) {
            long id = ids.optLong(i);
            if (id == 0) {
                continue;
            }
            MessageItem item = newItem(id, 0);
            item.setAtFlag(body.optInt("atflag", 1));
            item.setAtMsgHasRead(true);
            msgItems.add(item);
        }
        return !msgItems.isEmpty();
    }
}
