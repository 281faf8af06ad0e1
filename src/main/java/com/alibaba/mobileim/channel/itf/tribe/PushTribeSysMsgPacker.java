package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.TribeSysMsgItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tribe notice (types 101..113). The entry's sender did it; the body names whom it was done
 * to and the tribe: {"userId","userName","masterId","tribeName","tribeType","content"}. When no
 * user is named the sender is the changer too (one who quit or asked to join). The item's content
 * is the whole entry, whose "msgContent" the tribe's handlers read.
 */
public class PushTribeSysMsgPacker extends PushTribeBaseMsgPacker {

    private final int type;

    public PushTribeSysMsgPacker(int msgType) {
        this.type = msgType;
    }

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        if (body == null) {
            body = new JSONObject();
        }
        TribeSysMsgItem item = fill(new TribeSysMsgItem(uuid), type);
        item.setChangerId(body.optString("userId", fromId));
        item.setChangerName(body.optString("userName", body.has("userId") ? null : fromName));
        item.setMasterId(body.optString("masterId", null));
        item.setTribeName(body.optString("tribeName", null));
        item.setTribeType(body.optInt("tribeType", entry.optInt("tribeType")));
        item.setContent(entry.toString());
        msgItems.add(item);
        return true;
    }
}
