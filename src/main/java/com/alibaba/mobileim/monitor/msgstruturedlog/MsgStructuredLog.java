/*
 * Maps one message's structured-log entry to and from a database row: the fields go into
 * ContentValues for writing and are read back from a Cursor row. The Record's push way and
 * lifecycle stage times are flattened into one JSON object stored in a single column, and fromJson
 * splits that object back, treating the PUSH_WAY key as the push way and every other key as a
 * stage time.
 */
package com.alibaba.mobileim.monitor.msgstruturedlog;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.provider.Constract;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the structured-log table: a message, whether it was received (1) or sent (0), and
 * the record of its lifecycle stages, stored as JSON text.
 */
public class MsgStructuredLog {

    private static final String TAG = "MsgStructuredLog";

    private String cvsId;
    private long msgId;
    private String senderId;
    private int recSendFlag;
    private Record record;

    public MsgStructuredLog(String cvsId, long msgId, String senderId, int recSendFlag, Record record) {
        this.cvsId = cvsId;
        this.msgId = msgId;
        this.senderId = senderId;
        this.recSendFlag = recSendFlag;
        this.record = record;
    }

    /**
     * Reads the cursor's current row, finding columns by name, so the cursor must already be
     * positioned on a row.
     */
    public MsgStructuredLog(Cursor cursor) {
        cvsId = cursor.getString(cursor.getColumnIndex(Constract.MsgStructuredLog.CVS_ID));
        msgId = cursor.getLong(cursor.getColumnIndex(Constract.MsgStructuredLog.MSG_ID));
        senderId = cursor.getString(cursor.getColumnIndex(Constract.MsgStructuredLog.SENDER_ID));
        recSendFlag = cursor.getInt(cursor.getColumnIndex(Constract.MsgStructuredLog.REC_FLAG));
        // A null record column gives an empty Record rather than null.
        record = Record.fromJson(cursor.getString(cursor.getColumnIndex(Constract.MsgStructuredLog.RECORD)));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Constract.MsgStructuredLog.CVS_ID, cvsId);
        cv.put(Constract.MsgStructuredLog.MSG_ID, msgId);
        cv.put(Constract.MsgStructuredLog.SENDER_ID, senderId);
        cv.put(Constract.MsgStructuredLog.REC_FLAG, recSendFlag);
        // The record must be non-null here, since its toJson is called directly.
        cv.put(Constract.MsgStructuredLog.RECORD, record.toJson());
        return cv;
    }

    public String getCvsId() {
        return cvsId;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getRecSendFlag() {
        return recSendFlag;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * The push way of a received message and the time of each lifecycle stage, keyed by stage.
     */
    public static class Record {

        private int pushWay;
        /**
         * Stage name to time in milliseconds; appending a stage again overwrites its earlier time.
         */
        private HashMap<String, Long> lifecycles = new HashMap<String, Long>();

        public Record() {
        }

        public Record(int pushWay) {
            this.pushWay = pushWay;
        }

        public void appendLifecycle(String lifecycle, long timeInMillsSec) {
            lifecycles.put(lifecycle, timeInMillsSec);
        }

        public HashMap<String, Long> getLifecycles() {
            return lifecycles;
        }

        public int getPushWay() {
            return pushWay;
        }

        /**
         * E.g. push way 2 with stage a at 1000 gives one object holding PUSH_WAY: 2 and a: 1000;
         * if a put fails, the error is logged and the object built so far is returned.
         */
        String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(StructuredLogConstants.PUSH_WAY, pushWay);
                for (Map.Entry<String, Long> entry : lifecycles.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                WxLog.e(TAG, "toJson: ", e);
            }
            return json.toString();
        }

        /**
         * Unparsable text is logged and yields whatever was read before the error, possibly an
         * empty Record with push way 0.
         */
        static Record fromJson(String text) {
            Record record = new Record();
            if (text == null) {
                return record;
            }
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // JSONObject key order is not fixed, so each key is routed by its name, not by
                    // its position.
                    if (StructuredLogConstants.PUSH_WAY.equals(key)) {
                        record.pushWay = json.getInt(key);
                    } else {
                        record.lifecycles.put(key, json.getLong(key));
                    }
                }
            } catch (JSONException e) {
                WxLog.e(TAG, "fromJson: ", e);
            }
            return record;
        }
    }
}
