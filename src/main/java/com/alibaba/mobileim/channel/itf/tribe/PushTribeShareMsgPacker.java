package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared link (subtype 55) or card: the body is {"type":55,"content":<the share as
 * ShareMsgPacker wrote it>}; the inner content becomes the message content.
 */
public class PushTribeShareMsgPacker extends PushTribeBaseMsgPacker {

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body == null) {
            return false;
        }
        int type = body.optInt("type", 55);
        Object inner = body.opt("content");
        if (inner == null) {
            return false;
        }
        MessageItem item = newItem(uuid, type);
        item.setContent(inner.toString());
        msgItems.add(item);
        return true;
    }
}
