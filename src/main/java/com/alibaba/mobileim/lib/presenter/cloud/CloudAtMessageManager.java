/*
 * Manages the at-messages of a tribe. saveCloudAtMessages writes received messages into the
 * at-message table of the account's database, keyed by the account's lid. Every getCloudAtMessages
 * overload answers at once through the callback with ERROR_UNREACHABLE. None of them changes the
 * list passed in.
 */
package com.alibaba.mobileim.lib.presenter.cloud;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.List;

/**
 * The at-messages of one tribe. Those received are kept in the at-message table; the copies on
 * the IM server's roaming store are read through the server, which comes with the server work,
 * so loading them answers that the server cannot be reached.
 */
public class CloudAtMessageManager implements ICloudAtMessageManager {

    /**
     * Code passed to the callback's onError by every getCloudAtMessages overload.
     */
    public static final int ERROR_UNREACHABLE = 10;
    private static final String UNREACHABLE = "cloud message server not reachable";

    private final Context mContext;
    private final Account mAccount;

    public CloudAtMessageManager(Context context, Account account) {
        mContext = context;
        mAccount = account;
    }

    /**
     * Records the at-messages of the conversation, once each.
     */
    public void saveCloudAtMessages(List<IMsg> messages, String conversationId) {
        // Null or empty input returns without touching the database.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Sized for every message; only Message instances fill it, and n counts them.
        ContentValues[] values = new ContentValues[messages.size()];
        int n = 0;
        for (IMsg message : messages) {
            if (message instanceof Message) {
                Message msg = (Message) message;
                // Sets the conversation id on the caller's message object before its values are
                // built, so the row carries it.
                msg.setConversationId(conversationId);
                values[n++] = msg.getAtMsgContentValues();
            }
        }
        if (n > 0) {
            // Trims the array to the n filled entries, so no null reaches the database call. For
            // example, three messages of which two are Message give n = 2 and an array of length
            // 2.
            ContentValues[] all = new ContentValues[n];
            System.arraycopy(values, 0, all, 0, n);
            // Skipped when n is 0, for example when no element is a Message. The account's lid
            // selects whose database gets the rows.
            DataBaseUtils.replaceValue(mContext, Constract.AtMessageRelated.CONTENT_URI, mAccount.getLid(), all);
        }
    }

    /**
     * A null callback is skipped, so the call returns quietly.
     */
    private static void unreachable(IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_UNREACHABLE, UNREACHABLE);
        }
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type,
                                   boolean unreadOnly, int count) {
        // Answers the error at once; messages is left as given.
        unreachable(callback);
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type,
                                   boolean unreadOnly, int asyncCount, int count) {
        unreachable(callback);
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, MessageList list, List<YWMessage> messages,
                                   boolean batchSuccess, String nextKey, int type, boolean unreadOnly,
                                   boolean firstTimeUserAction, boolean syncBatch) {
        unreachable(callback);
    }
}
