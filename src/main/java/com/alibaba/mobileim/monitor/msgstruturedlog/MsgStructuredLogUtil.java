/*
 * Records timestamped lifecycle events for individual IM messages in a structured-log table, and
 * assembles them into a JSON report. The receive, notify, read, send and send-ack methods each
 * post their work to one background HandlerThread, so database writes run off the caller's thread
 * and in the order they were posted. Receive and send write a new row keyed by conversation id,
 * message id and sender id. Notify, read and ack load that row through getMsgCursor, append a
 * timestamp to its record and update it, and do nothing if the row does not exist yet.
 * getMsgStructuredLog runs on the caller's thread, joins a stored log with the message table and
 * builds the report, which sendLogDataToServer wraps and sends over the socket channel.
 */
package com.alibaba.mobileim.monitor.msgstruturedlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgStructuredLogUtil {

    private static final String TAG = "MsgStructuredLogUtil";
    /**
     * Single background looper created in the static block. Every event method posts to it, so
     * their Runnables run one at a time in post order. An update for a message can only find its
     * row if the insert for that message was posted earlier.
     */
    private static Handler handler ;

    static {
        HandlerThread thread = new HandlerThread("MsgStructuredLogUtil");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns at once for a null or empty list. Each message must be a MessageItem, because the
     * cast below reads its offline flag. A row that already exists for the same key is only
     * reported in the log; a fresh record is still built and written over it.
     */
    public static void receiveMsg(final Account account, final String conversationId, final List<IMsg> messageList, final long timeInMillsSec) {
        if (messageList == null || messageList.size() == 0) {
            return ;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IMsg message : messageList) {
                    WxLog.d(TAG, "receiveMsg: cvsId:" + conversationId + ", msgId:" + message.getMsgId() + ", senderId:" + message.getAuthorId());
                    // This cursor is used only to detect a duplicate receive. It is closed in the
                    // finally block before the new row is built.
                    Cursor cr = getMsgCursor(account, conversationId, message);
                    try {
                        if (cr != null && cr.moveToFirst()) {
                            WxLog.e(TAG, "receive msg more than once!!!");
                        }
                    }catch (Exception e) {
                        WxLog.e(TAG, "receiveMsg: ", e);
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }
                    // The offline flag selects the push way: OFFLINE (1) when the message arrived
                    // offline, otherwise ONLINE (0).
                    MsgStructuredLog.Record record = new MsgStructuredLog.Record(((MessageItem) message).isOffline() ? StructuredLogConstants.PushWay.OFFLINE : StructuredLogConstants.PushWay.ONLINE);

                    record.appendLifecycle(StructuredLogConstants.RecMsgLifecycle.ARRIVE, timeInMillsSec);
                    // ACK is stamped one millisecond after ARRIVE. For example, a time of 5000
                    // gives arrive=5000 and recAck=5001, so the ascending sort in
                    // getMsgStructuredLog always lists arrival first.
                    record.appendLifecycle(StructuredLogConstants.RecMsgLifecycle.ACK, timeInMillsSec + 1);

                    // Flag 1 marks a received message. getMsgStructuredLog adds the receive-way
                    // parameter only for rows with this flag; sendMsg uses 0.
                    MsgStructuredLog log = new MsgStructuredLog(conversationId, message.getMsgId(), message.getAuthorId(), 1, record);
                    ContentValues cv = log.getContentValues();
                    DataBaseUtils.replaceValue(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), cv);
                }
            }
        });
    }

    /**
     * Wraps the single message in a list so it follows the same batched path. That path returns
     * early only when the list is empty, so it still runs for this one-element list.
     */
    public static void receiveMsg(final Account account, final String conversationId, final IMsg message, final long timeInMillsSec) {
        List<IMsg> messageList = new ArrayList<>();
        messageList.add(message);
        receiveMsg(account, conversationId, messageList, timeInMillsSec);
    }

    /**
     * Appends a NOTIFY timestamp to an existing received row. If no row matches the three-part key
     * yet, for example because the receive was never posted, nothing is recorded.
     */
    public static void notifyMsg(final Account account, final String conversationId, final IMsg message, final long timeInMillsSec) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "notifyMsg: cvsId:" + conversationId + ", msgId:" + message.getMsgId() + ", senderId:" + message.getAuthorId());
                Cursor cr = getMsgCursor(account, conversationId, message);
                try {
                    if (cr != null && cr.moveToFirst()) {
                        MsgStructuredLog log = new MsgStructuredLog(cr);
                        log.getRecord().appendLifecycle(StructuredLogConstants.RecMsgLifecycle.NOTIFY, timeInMillsSec);
                        String[] selectionArgs = {conversationId, String.valueOf(message.getMsgId()), message.getAuthorId()};
                        // The update uses the same three-column selection as getMsgCursor, so only
                        // the row that was just read is rewritten.
                        DataBaseUtils.updateValue(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), "cvsId = ? and msgId = ? and senderId = ? ", selectionArgs, log.getContentValues());
                    }
                }catch (Exception e) {
                    WxLog.e(TAG, "notifyMsg: ", e);
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }
            }
        });
    }

    /**
     * Like notifyMsg, but it writes the READ timestamp only when the record has none yet. When
     * READ is already present, no update is issued.
     */
    public static void readMsg(final Account account, final String conversationId, final IMsg message, final long timeInMillsSec) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "readMsg: cvsId:" + conversationId + ", msgId:" + message.getMsgId() + ", senderId:" + message.getAuthorId());
                Cursor cr = getMsgCursor(account, conversationId, message);
                try {
                    if (cr != null && cr.moveToFirst()) {
                        MsgStructuredLog log = new MsgStructuredLog(cr);
                        //只记录第一次展现时间
                        if (!log.getRecord().getLifecycles().containsKey(StructuredLogConstants.RecMsgLifecycle.READ)) {
                            log.getRecord().appendLifecycle(StructuredLogConstants.RecMsgLifecycle.READ, timeInMillsSec);
                            String[] selectionArgs = {conversationId, String.valueOf(message.getMsgId()), message.getAuthorId()};
                            DataBaseUtils.updateValue(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), "cvsId = ? and msgId = ? and senderId = ? ", selectionArgs, log.getContentValues());
                        }
                    }
                } catch (Exception e) {
                    WxLog.e(TAG, "readMsg: ", e);
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }
            }
        });
    }

    /**
     * Always builds a fresh record without a push way, holding only the SEND time. It writes that
     * record with flag 0 and never checks for an existing row.
     */
    public static void sendMsg(final Account account, final String conversationId, final IMsg message, final long timeInMillsSec) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "sendMsg: cvsId:" + conversationId + ", msgId:" + message.getMsgId() + ", senderId:" + message.getAuthorId());
                MsgStructuredLog.Record record = new MsgStructuredLog.Record();
                record.appendLifecycle(StructuredLogConstants.SendMsgLifecycle.SEND, timeInMillsSec);

                MsgStructuredLog log = new MsgStructuredLog(conversationId, message.getMsgId(), message.getAuthorId(), 0, record);
                ContentValues cv = log.getContentValues();
                DataBaseUtils.replaceValue(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), cv);
            }
        });
    }

    /**
     * Appends the server-ack time to the row created by sendMsg. The conversation id, message id
     * and author must all match the earlier send, or nothing is written.
     */
    public static void recSendMsgAck(final Account account, final String conversationId, final IMsg message, final long timeInMillsSec) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "recSendMsgAck: cvsId:" + conversationId + ", msgId:" + message.getMsgId() + ", senderId:" + message.getAuthorId());
                Cursor cr = getMsgCursor(account, conversationId, message);
                try {
                    if (cr != null && cr.moveToFirst()) {
                        MsgStructuredLog log = new MsgStructuredLog(cr);
                        log.getRecord().appendLifecycle(StructuredLogConstants.SendMsgLifecycle.REC_ACK, timeInMillsSec);
                        String[] selectionArgs = {conversationId, String.valueOf(message.getMsgId()), message.getAuthorId()};
                        DataBaseUtils.updateValue(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), "cvsId = ? and msgId = ? and senderId = ? ", selectionArgs, log.getContentValues());
                    }
                }catch (Exception e) {
                    WxLog.e(TAG, "recSendMsgAck: ", e);
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously and does two database queries, so it blocks the calling thread. It
     * returns a report even when neither the log row nor the message row is found; the missing
     * values then fall back to empty strings or 0.
     */
    public static JSONObject getMsgStructuredLog(Account account, long msgId, String sendId, String receiveId) {
        // Both ids are converted before they are compared with the account lid below.
        sendId = AccountUtils.tbIdToHupanId(sendId);
        receiveId = AccountUtils.tbIdToHupanId(receiveId);
        String selection;
        String[] selectionArgs;

        // LIKE with a leading % matches any stored msgId that ends with these digits. For example,
        // 42 matches both 42 and 1042; only the first row returned is used.
        String[] param = {"%" + msgId};
        selection = "msgId like ?";
        selectionArgs = param;

        Cursor cr = DataBaseUtils.doContentResolverQueryWrapper(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), null, selection, selectionArgs, null);
        MsgStructuredLog log = null;
        try {
            if (cr != null && cr.moveToFirst()) {
                log = new MsgStructuredLog(cr);
            }
        } catch (Exception e) {
            WxLog.e(TAG, "1-getMsgStructuredLog: ", e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        if (log == null) {
            WxLog.e(TAG, "MsgStructuredLog from db is null");
        }

        String cvsId = log != null ? log.getCvsId() : "";
        String senderId = log != null ? log.getSenderId() : "";

        // If the current account sent the message, the conversation is the receiver's main
        // account; if it received the message, the conversation is the sender's. Otherwise the
        // sender comes from the stored log, or is empty when no log was found.
        if (TextUtils.equals(sendId, account.getLid())) {
            cvsId = AccountUtils.getMainAccouintId(receiveId);
        } else if (TextUtils.equals(receiveId, account.getLid())) {
            cvsId = AccountUtils.getMainAccouintId(sendId);
        } else {
            //非当前登录账号发送的
            sendId = senderId;
        }

        // The message-table query filters on whichever of sendId and cvsId are non-empty. When
        // both are empty, it falls back to the message-id suffix alone.
        if (TextUtils.isEmpty(sendId) && TextUtils.isEmpty(cvsId)) {
            param = new String[1];
            param[0] = "%" + msgId;
            selection = "messageId like ? ";
            selectionArgs = param;
        } else {
            if (TextUtils.isEmpty(sendId)) {
                param = new String[2];
                param[0] = "%" + msgId;
                param[1] = cvsId;
                selection = "messageId like ? and conversationId = ?";
                selectionArgs = param;
            } else if (TextUtils.isEmpty(cvsId)) {
                param = new String[2];
                param[0] = "%" + msgId;
                param[1] = sendId;
                selection = "messageId like ? and sendId = ?";
                selectionArgs = param;
            } else {
                // The argument order follows the placeholder order in the selection: conversation,
                // then id, then sender.
                param = new String[3];
                param[0] = cvsId;
                param[1] = "%" + msgId;
                param[2] = sendId;
                selection = "conversationId = ? and messageId like ? and sendId = ? ";
                selectionArgs = param;
            }
        }
        String[] columns = {"millisecondTime", "time", "mimeType", "messageId", "sendId", "conversationId"};
        cr = DataBaseUtils.doContentResolverQueryWrapper(SysUtil.sApp, Constract.Messages.CONTENT_URI, account.getLid(), columns, selection, selectionArgs, null);
        long millsTime = 0;
        int msgType = 0;
        // The first matching message row replaces msgId, sendId and cvsId with the stored values.
        // When no row matches, msgType and millsTime stay 0.
        if (cr != null && cr.moveToFirst()) {
            msgType = cr.getInt(cr.getColumnIndex("mimeType"));
            msgId = cr.getLong(cr.getColumnIndex("messageId"));
            millsTime = cr.getLong(cr.getColumnIndex("millisecondTime"));
            // When millisecondTime is 0, the time column is treated as seconds: a value of 12
            // becomes 12000 ms.
            if (millsTime == 0) {
                millsTime = cr.getLong(cr.getColumnIndex("time")) * 1000;
            }
            sendId = cr.getString(cr.getColumnIndex("sendId"));
            cvsId = cr.getString(cr.getColumnIndex("conversationId"));
            cr.close();
        } else {
            if (cr != null) {
                cr.close();
            }
            WxLog.e(TAG, "Msg from db is null");
        }

        JSONObject root = new JSONObject();
        try {
            // "to" is the current account when someone else sent the message; otherwise it is the
            // conversation id.
            root.put("uuid", WXUtil.getUUID())
                    .put("msgid", msgId)
                    .put("app", ApplicationBuildInfo.getAppName())
                    .put("appVersion", ApplicationBuildInfo.getAppVersionName())
                    .put("type", "im_msg")
                    .put("result", 0)
                    .put("from", sendId)
                    .put("to", !TextUtils.equals(sendId, account.getLid())? account.getLid(): cvsId)
                    .put("platform", "Android");
            // Each lifecycle entry becomes one record, sorted by timestamp ascending and titled
            // through getDesc. Every record carries the message subtype; the receive way is added
            // only for received rows (flag 1).
            if (log != null) {
                HashMap<String, Long> map = log.getRecord().getLifecycles();
                JSONArray records = new JSONArray();
                List<Map.Entry<String, Long>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                    //升序排序
                    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                        return (o1.getValue()).compareTo(o2.getValue());
                    }
                });
                for (Map.Entry<String, Long> entry : list) {
                    JSONObject record = new JSONObject();
                    record.put("title", StructuredLogConstants.getDesc(entry.getKey()))
                            .put("logtime", entry.getValue());
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("消息子类型", msgType);
                    if (log.getRecSendFlag() == 1) {
                        paramJson.put("接收方式", StructuredLogConstants.getDesc(log.getRecord().getPushWay()));
                    }
                    record.put("param", paramJson);
                    records.put(record);
                }
                root.put("records", records);
            } else {
                // Without a stored log, the report holds a single arrival record. It uses the
                // message's own time and a fixed receive-way label.
                JSONArray records = new JSONArray();
                JSONObject record = new JSONObject();
                record.put("title", "消息已到达")
                        .put("logtime", millsTime);
                JSONObject paramJson = new JSONObject();
                paramJson.put("消息子类型", msgType);
                paramJson.put("接收方式", "漫游");
                record.put("param", paramJson);
                records.put(record);
                root.put("records", records);
            }
        } catch (JSONException e) {
            // On a JSON error, the root is still returned, holding whatever fields were put before
            // the failure.
            WxLog.e(TAG, "2-getMsgStructuredLog: ", e);
        }
        WxLog.json(TAG, root.toString());
        return root;
    }

    /**
     * Wraps the report under log id 1002 and sends it as a "clientdata" request on the account's
     * context. Only building the JSON can fail here, and that failure is logged.
     */
    public static void sendLogDataToServer(Account account, JSONObject logData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logid", 1002);
            jsonObject.put("logdata", logData);
            SocketChannel.getInstance().reqCascSiteApp(account.getWXContext(), null, jsonObject.toString(), "clientdata", 10);
        } catch (JSONException e) {
            WxLog.e(TAG, "sendLogDataToServer: ", e);
        }
    }

    /**
     * A null column list selects every column. The caller owns the returned cursor and must close
     * it, as every caller here does in a finally block.
     */
    private static Cursor getMsgCursor(Account account, String conversationId, IMsg message) {
        String[] columns = null;
        String[] selectionArgs = {conversationId, String.valueOf(message.getMsgId()), message.getAuthorId()};
        String selection = "cvsId = ? and msgId = ? and senderId = ? ";
        Cursor cr = DataBaseUtils.doContentResolverQueryWrapper(SysUtil.sApp, Constract.MsgStructuredLog.CONTENT_URI, account.getLid(), columns, selection, selectionArgs, null);
        return cr;
    }
}
