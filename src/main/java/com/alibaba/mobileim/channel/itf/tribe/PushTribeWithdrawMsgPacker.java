package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message its sender took back: the entry's uuid is the withdrawn message; it comes as a
 * withdraw item (subtype 65360) with that real id, the body (the original content) kept.
 */
public class PushTribeWithdrawMsgPacker extends PushTribeBaseMsgPacker {

    public static final int SUB_TYPE = 65360;

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        MessageItem item = newItem(uuid, SUB_TYPE);
        item.setRealMsgId(uuid);
        item.setContent(contentString());
        msgItems.add(item);
        return true;
    }
}
