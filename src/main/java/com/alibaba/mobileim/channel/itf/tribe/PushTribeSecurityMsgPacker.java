package com.alibaba.mobileim.channel.itf.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A security notice in a tribe: body {"tips":[...]} or the notice text. Each tip is shown as a
 * security hint (subtype -3) with the id uuid + n.
 */
public class PushTribeSecurityMsgPacker extends PushTribeBaseMsgPacker {

    public static final int SUB_TYPE = -3;

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        JSONArray tips = body == null ? null : body.optJSONArray("tips");
        if (tips == null) {
            tips = new JSONArray();
            String text = body != null ? body.optString("content", null) : contentString();
            if (text != null) {
                tips.put(text);
            }
        }
        for (int i = 0; i < tips.length(); i++) {
            String tip = tips.optString(i);
            if (TextUtils.isEmpty(tip)) {
                continue;
            }
            MessageItem item = newItem(uuid + i, SUB_TYPE);
            item.setContent(tip);
            msgItems.add(item);
        }
        return !msgItems.isEmpty();
    }
}
