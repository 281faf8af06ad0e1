/*
 * Converts protocol message data into the SDK's MessageItem objects and extra info.
 * getMessageFromMsgItemList maps each item of a received body to one message, using text for the
 * decoding of item data. parseSecurityTips pulls the flagged words out of a security notice, and
 * unpackClientData merges a sender's JSON client data into an item's extra info. All methods are
 * static and stateless.
 */
package com.alibaba.mobileim.channel.service;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the items of a received message body into the SDK's message items.
 */
class MsgConverter {

    private static final String TAG = "MsgConverter";

    /**
     * Each item becomes one message; the n-th item gets the id msgId + n. Media items keep their
     * URL as content, text items their text; a shared card (55) is also read into its fields.
     */
    static List<MessageItem> getMessageFromMsgItemList(WXContextDefault wxContext, long msgId, long msgTime, String fromId,
                                                       String fromName, List<MsgItem> items, boolean isMobile,
                                                       ImNtfImmessage imMsg) {
        // A null item list gives an empty list, never null.
        List<MessageItem> result = new ArrayList<MessageItem>();
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.size(); i++) {
            MsgItem src = items.get(i);
            // Masking keeps only the low 8 bits, so the subtype is always 0..255; a value of -1
            // becomes 255.
            int subType = src.getSubType() & 0xff;
            // Ids follow the item position: msgId 1000 with three items gives 1000, 1001 and 1002.
            MessageItem item = subType == 55 ? new ShareMsg(msgId + i) : new MessageItem(msgId + i);
            item.setAuthorId(fromId);
            item.setAuthorName(fromName);
            item.setTime(msgTime);
            item.setSubType(subType);
            String text = text(src.getData());
            // A non-empty URL wins over the text as content and also becomes the preview; the text
            // is then used only by the share unpacking below.
            if (!TextUtils.isEmpty(src.getUrl())) {
                item.setContent(src.getUrl());
                item.setPreviewUrl(src.getUrl());
            } else {
                item.setContent(text);
            }
            // A share card is still unpacked from its text even when a URL was set as content;
            // without text its fields stay empty.
            if (item instanceof ShareMsg && text != null) {
                new ShareMsgPacker((ShareMsg) item).unpackData(text);
            }
            item.setFileSize(src.getFileSize());
            item.setPlayTime(src.getPlayTime());
            if (imMsg != null) {
                // Every item of one body gets the same extra info of the outer message.
                item.setMsgExInfo(imMsg.getExtInfo());
            }
            result.add(item);
        }
        return result;
    }

    private static String text(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset only if UTF-8 is unsupported.
            return new String(data);
        }
    }

    /**
     * The words a message was flagged for, from the "keywords" array of the notice.
     */
    static List<String> parseSecurityTips(JSONObject data) {
        List<String> tips = new ArrayList<String>();
        // A null notice or a missing or non-array "keywords" gives an empty list.
        JSONArray keywords = data == null ? null : data.optJSONArray("keywords");
        if (keywords != null) {
            for (int i = 0; i < keywords.length(); i++) {
                String word = keywords.optString(i);
                // Empty entries are skipped; optString turns a non-string entry into its string
                // form.
                if (!TextUtils.isEmpty(word)) {
                    tips.add(word);
                }
            }
        }
        return tips;
    }

    /**
     * The sender's client data is a JSON object; its pairs become the item's extra info.
     */
    static boolean unpackClientData(MessageItem item, String clientData) {
        // Null or empty data returns false and leaves the item untouched.
        if (TextUtils.isEmpty(clientData)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(clientData);
            // Works on a copy of any existing extra info, so JSON keys override same-named ones:
            // {"a":"1"} merged with {"a":"2","b":3} gives {"a":"2","b":"3"}.
            Map<String, String> info = item.getMsgExInfo() == null ? new HashMap<String, String>()
                    : new HashMap<String, String>(item.getMsgExInfo());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                info.put(key, json.optString(key));
            }
            item.setMsgExInfo(info);
            return true;
        } catch (JSONException e) {
            WxLog.w(TAG, "unpackClientData " + clientData, e);
            return false;
        }
    }
}
