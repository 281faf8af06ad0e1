package com.alibaba.mobileim.channel.itf.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tribe voice message (subtype 2); the body is {"url","fileSize","duration"}, the url
 * becomes the content and the duration (seconds) the play time.
 */
public class PushTribeAudioMsgPacker extends PushTribeBaseMsgPacker {

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONObject body = contentObject();
        String url = body != null ? body.optString("url") : contentString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        MessageItem item = newItem(uuid, 2);
        item.setContent(url);
        if (body != null) {
            item.setFileSize(body.optInt("fileSize"));
            item.setPlayTime(body.optInt("duration"));
        }
        msgItems.add(item);
        return true;
    }
}
