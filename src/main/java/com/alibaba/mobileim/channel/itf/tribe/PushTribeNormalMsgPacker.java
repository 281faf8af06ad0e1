/*
 * Turns one pushed tribe entry into one or more plain messages. unpackContent chooses between a
 * part list and plain text; unpackParts makes one item per non-empty part with consecutive ids and
 * times, and a position part replaces every item before it. The header fields read by the base
 * class (uuid, msgSendTime and sender) must already be set when unpackContent runs, and the
 * entry's security data is then copied onto each item.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain tribe message. The body is the text itself, or a list of parts [kind, content]:
 * "T" text (subtype 0), "P" (subtype 6) and "G" a position "longitude,latitude,address"
 * (subtype 8, which stands alone). Part n gets the id uuid + n and the time msgSendTime + n.
 * Security notes travel in the entry as "security" and "securityTips".
 */
public class PushTribeNormalMsgPacker extends PushTribeBaseMsgPacker {

    @Override
    protected boolean unpackContent(JSONObject entry) throws JSONException {
        JSONArray parts = contentArray();
        // An array that is not a list of pairs, such as [1,2], falls through to the text branch
        // and is kept as its JSON text.
        if (parts != null && isPartList(parts)) {
            unpackParts(parts);
        } else {
            String text = contentString();
            if (text == null) {
                return false;
            }
            MessageItem item = newItem(uuid, 0);
            item.setContent(text);
            msgItems.add(item);
        }
        // An absent "security" reads as 0.
        int security = entry.optInt("security");
        List<String> tips = null;
        JSONArray tipArray = entry.optJSONArray("securityTips");
        if (tipArray != null) {
            tips = new ArrayList<String>();
            for (int i = 0; i < tipArray.length(); i++) {
                String tip = tipArray.optString(i);
                // Empty tips are dropped; if none remain, setSecurityTips is not called.
                if (!TextUtils.isEmpty(tip)) {
                    tips.add(tip);
                }
            }
        }
        for (MessageItem item : msgItems) {
            item.setSecurity(security);
            if (tips != null && !tips.isEmpty()) {
                item.setSecurityTips(tips);
            }
        }
        // Returns false when every part was empty, which makes the base unpackData return -1.
        return !msgItems.isEmpty();
    }

    private static boolean isPartList(JSONArray parts) {
        for (int i = 0; i < parts.length(); i++) {
            JSONArray part = partAt(parts, i);
            if (part == null || part.length() != 2) {
                return false;
            }
        }
        // An empty array is not a part list, so [] becomes the text "[]".
        return parts.length() > 0;
    }

    private static JSONArray partAt(JSONArray parts, int i) {
        JSONArray part = parts.optJSONArray(i);
        if (part == null) {
            try {
                // A part sent as a string that holds an array, such as "[\"T\",\"hi\"]", is parsed
                // here.
                part = new JSONArray(parts.optString(i));
            } catch (JSONException e) {
                return null;
            }
        }
        return part;
    }

    private void unpackParts(JSONArray parts) {
        long id = uuid;
        long time = msgSendTime;
        for (int i = 0; i < parts.length(); i++) {
            JSONArray part = partAt(parts, i);
            String kind = part.optString(0);
            String content = part.optString(1).trim();
            if (TextUtils.isEmpty(content)) {
                // A skipped part still uses up an id and a second. For example, [["T","a"],["T","
                // "],["P","u"]] gives ids uuid and uuid+2, at msgSendTime and msgSendTime+2.
                id++;
                time++;
                continue;
            }
            MessageItem item;
            if ("G".equals(kind)) {
                // A position drops the items before it and returns at once, so parts after it are
                // ignored.
                msgItems.clear();
                item = newItem(id, 8);
                item.setTime(time);
                // The limit of 3 keeps commas inside the address: "120.1,30.2,Lake, Road" gives
                // longitude 120.1, latitude 30.2 and address "Lake, Road".
                String[] fields = content.split(",", 3);
                if (fields.length >= 2) {
                    try {
                        item.setLongitude(Double.parseDouble(fields[0]));
                        item.setLatitude(Double.parseDouble(fields[1]));
                    } catch (NumberFormatException ignored) {
                        // keeps the whole text as the address
                    }
                }
                // With three fields, the content is the third field even when the numbers failed
                // to parse; otherwise it is the whole trimmed text.
                item.setContent(fields.length == 3 ? fields[2] : content);
                msgItems.add(item);
                return;
            }
            // Any kind other than "P" or "G", "T" included, becomes text with subtype 0.
            item = newItem(id, "P".equals(kind) ? 6 : 0);
            item.setTime(time);
            item.setContent(content);
            msgItems.add(item);
            id++;
            time++;
        }
    }
}
