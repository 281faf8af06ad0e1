package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every entry of a pushed tribe message batch carries:
 * <pre>
 * {"fromId":  sender (long user id),      "fromName": sender's nick (optional),
 *  "uuid":    message id,                 "msgSendTime": send time (seconds),
 *  "msgType": tribe message type (WXType.WXTribeMsgType),
 *  "msgContent": the body as the sender packed it (a string, or JSON object / array),
 *  "extData": the sender's client data,   "atflag", "atmembers": @ information}
 * </pre>
 * The body is what XTribeSocketChannelImpl.packTribeMessage produced for the message's type.
 */
public abstract class PushTribeBaseMsgPacker implements JsonPacker {

    protected String fromId;
    protected String fromName;
    protected long uuid;
    protected long msgSendTime;
    protected int msgType;
    protected Object msgContent;
    protected String extData;

    protected final List<MessageItem> msgItems = new ArrayList<MessageItem>();

    @Override
    public String packData() {
        JSONObject object = new JSONObject();
        try {
            object.put("fromId", fromId);
            object.put("fromName", fromName);
            object.put("uuid", uuid);
            object.put("msgSendTime", msgSendTime);
            object.put("msgType", msgType);
            object.put("msgContent", msgContent);
            object.put("extData", extData);
        } catch (JSONException e) {
            return null;
        }
        return object.toString();
    }

    @Override
    public int unpackData(String json) {
        msgItems.clear();
        try {
            JSONObject object = new JSONObject(json);
            unpackHeader(object);
            return unpackContent(object) ? 0 : -1;
        } catch (JSONException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /** reads the body of the entry into msgItems; false when it could not be read */
    protected abstract boolean unpackContent(JSONObject entry) throws JSONException;

    protected void unpackHeader(JSONObject object) {
        fromId = object.optString("fromId", null);
        fromName = object.optString("fromName", null);
        uuid = object.optLong("uuid");
        msgSendTime = object.optLong("msgSendTime");
        msgType = object.optInt("msgType");
        msgContent = object.opt("msgContent");
        extData = object.optString("extData", null);
    }

    /** a message from the entry's sender at its send time */
    protected MessageItem newItem(long msgId, int subType) {
        return fill(new MessageItem(msgId), subType);
    }

    protected <T extends MessageItem> T fill(T item, int subType) {
        item.setAuthorId(fromId);
        item.setAuthorName(fromName);
        item.setTime(msgSendTime);
        item.setSubType(subType);
        return item;
    }

    /** the body as text: strings as they are, JSON values as JSON */
    protected String contentString() {
        if (msgContent == null || msgContent == JSONObject.NULL) {
            return null;
        }
        return msgContent instanceof String ? (String) msgContent : msgContent.toString();
    }

    /** the body as a JSON object, also when it was sent as a string; null when it is not one */
    protected JSONObject contentObject() {
        if (msgContent instanceof JSONObject) {
            return (JSONObject) msgContent;
        }
        Object value = parse(contentString());
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** the body as a JSON array, also when it was sent as a string; null when it is not one */
    protected JSONArray contentArray() {
        if (msgContent instanceof JSONArray) {
            return (JSONArray) msgContent;
        }
        Object value = parse(contentString());
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    private static Object parse(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (!t.startsWith("{") && !t.startsWith("[")) {
            return null;
        }
        try {
            return new JSONTokener(t).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    public List<MessageItem> getMsgItems() {
        return msgItems;
    }

    /** the first message of the entry, or null */
    public MessageItem getMsgItem() {
        return msgItems.isEmpty() ? null : msgItems.get(0);
    }

    public String getFromId() {
        return fromId;
    }

    public long getUuid() {
        return uuid;
    }

    public long getMsgSendTime() {
        return msgSendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getExtData() {
        return extData;
    }
}
