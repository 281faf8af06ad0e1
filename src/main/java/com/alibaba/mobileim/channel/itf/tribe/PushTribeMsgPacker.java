package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of a pushed batch of tribe messages:
 * {"tid":..., "ackId":..., "isOfflineMsg":0|1, "messages":[entry, ...]}.
 * The entries are read by the PushTribe*MsgPacker of their "msgType"
 * (see {@link PushTribeBaseMsgPacker} for the fields of an entry).
 */
public class PushTribeMsgPacker implements JsonPacker {

    private long tid;
    private String ackId;
    private boolean isOfflineMsg;
    private JSONArray msgArray;

    @Override
    public String packData() {
        JSONObject object = new JSONObject();
        try {
            object.put("tid", tid);
            object.put("ackId", ackId);
            object.put("isOfflineMsg", isOfflineMsg ? 1 : 0);
            object.put("messages", msgArray == null ? new JSONArray() : msgArray);
        } catch (JSONException e) {
            return null;
        }
        return object.toString();
    }

    /**
     * 0 when the envelope was read; -1 when the text is not JSON or has no tid. A missing
     * message array reads as empty.
     */
    @Override
    public int unpackData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            tid = object.getLong("tid");
            ackId = object.optString("ackId", null);
            Object offline = object.opt("isOfflineMsg");
            isOfflineMsg = offline instanceof Boolean ? (Boolean) offline : object.optInt("isOfflineMsg") != 0;
            msgArray = object.optJSONArray("messages");
            if (msgArray == null) {
                msgArray = new JSONArray();
            }
            return 0;
        } catch (JSONException e) {
            msgArray = new JSONArray();
            return -1;
        } catch (NullPointerException e) {
            msgArray = new JSONArray();
            return -1;
        }
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public boolean getIsOfflineMsg() {
        return isOfflineMsg;
    }

    public void setIsOfflineMsg(boolean isOfflineMsg) {
        this.isOfflineMsg = isOfflineMsg;
    }

    public JSONArray getMsgArray() {
        return msgArray;
    }

    public void setMsgArray(JSONArray msgArray) {
        this.msgArray = msgArray;
    }
}
