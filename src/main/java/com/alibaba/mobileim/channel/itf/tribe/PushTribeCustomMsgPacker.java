package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom tribe message (subtype 66): the body goes to the app as it was sent; a
 * "customType" in the entry or in a JSON body becomes the custom sub type.
 */
public class PushTribeCustomMsgPacker extends PushTribeBaseMsgPacker {

    public static final int SUB_TYPE = 66;

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        String content = contentString();
        if (content == null) {
            return false;
        }
        MessageItem item = newItem(uuid, SUB_TYPE);
        item.setContent(content);
        JSONObject body = contentObject();
        int customType = entry.optInt("customType", body == null ? 0 : body.optInt("customType"));
        item.setCustomMsgSubType(customType);
        msgItems.add(item);
        return true;
    }
}
