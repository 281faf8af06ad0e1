package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Messages of one conversation for the roaming loader: pages of the local table, and requests to
 * the IM server's roaming store. The server side comes with the server work; until then a
 * request answers that the server cannot be reached and the loader falls back to local pages.
 */
public class CloudMessagePresenter {

    public static final int ERROR_UNREACHABLE = 10;
    private static final String UNREACHABLE = "cloud message server not reachable";

    private final Context mContext;
    private final Account mAccount;
    private final String mConversationId;
    private IWxCallback mCallBack;

    public CloudMessagePresenter(Context context, Account account, YWConversationType type, String userId,
                                 String conversationId, long tribeId) {
        mContext = context;
        mAccount = account;
        mConversationId = conversationId;
    }

    public void setCallBack(IWxCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * Requests are answered at once, so none is ever pending.
     */
    public boolean isRequestingData() {
        return false;
    }

    /**
     * Up to count messages sent at or before time (and not before smallTime when it is set),
     * oldest first, leaving out those already in exclude.
     */
    public List<Message> getLocalMessage(long time, long smallTime, List<Message> exclude, int count) {
        Set<Long> excluded = new HashSet<Long>();
        if (exclude != null) {
            for (Message m : exclude) {
                excluded.add(m.getMsgId());
            }
        }
        String selection = "conversationId=? and deleted=0 and time<=?" + (smallTime > 0 ? " and time>=?" : "");
        String[] args = smallTime > 0
                ? new String[]{mConversationId, String.valueOf(time), String.valueOf(smallTime)}
                : new String[]{mConversationId, String.valueOf(time)};
        List<Message> list = query(selection, args, "time desc, _id desc limit " + (count + excluded.size()));
        List<Message> result = new ArrayList<Message>();
        for (Message m : list) {
            if (!excluded.contains(m.getMsgId()) && result.size() < count) {
                result.add(m);
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Every message sent at or before time, oldest first.
     */
    public List<Message> getLocalAllMessage(long time, int from) {
        return query("conversationId=? and deleted=0 and time<=?", new String[]{mConversationId, String.valueOf(time)},
                "time asc, _id asc");
    }

    /**
     * Drops from list the messages the user deleted locally.
     */
    public void removeDeletedMessage(List<Message> list, long time, int count) {
        List<Message> deleted = query("conversationId=? and deleted=1 and time<=?",
                new String[]{mConversationId, String.valueOf(time)}, null);
        if (deleted.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<Long>();
        for (Message m : deleted) {
            ids.add(m.getMsgId());
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (ids.contains(list.get(i).getMsgId())) {
                list.remove(i);
            }
        }
    }

    public void requestServerMessage(long time, int direction, int count) {
        if (mCallBack != null) {
            mCallBack.onError(ERROR_UNREACHABLE, UNREACHABLE);
        }
    }

    public void requestTribeContextMessage(IWxCallback callback, boolean isFast, int rangeFlag, long msgSendTime,
                                           String sendId, long uuid, int count) {
        if (callback != null) {
            callback.onError(ERROR_UNREACHABLE, UNREACHABLE);
        }
    }

    private List<Message> query(String selection, String[] args, String order) {
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI,
                mAccount.getLid(), null, selection, args, order);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // a shared card's row holds the card as its content
                if (cursor.getInt(cursor.getColumnIndex("mimeType")) == 55) {
                    ShareMessage share = new ShareMessage(cursor);
                    new ShareMsgPacker(share).unpackData(share.getContent());
                    list.add(share);
                } else {
                    list.add(new Message(cursor));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
