/*
 * Maps a group conversation to its numeric tribe id and sends outgoing messages on the tribe
 * channel. The tribe id is parsed from the conversation id, which may carry a "tribe" prefix.
 * Sending and building the conversation body both depend on that id, and a malformed id yields 0
 * rather than an exception.
 */
package com.alibaba.mobileim.tribe.conversation;

import android.content.Context;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation.IConversationListListener;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;

/**
 * 群会话，会话id为"tribe"加群id
 */
public class TribeConversation extends Conversation implements ITribeConversation {

    private static final String PREFIX = "tribe";

    public TribeConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }

    public long getTribeId() {
        String conversationId = getConversationId();
        // The prefix is stripped only when it is present, so "tribe12345" and a bare "12345" both
        // parse to 12345.
        String id = conversationId.startsWith(PREFIX) ? conversationId.substring(PREFIX.length()) : conversationId;
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            // An id that is not numeric or does not fit in a long falls back to 0 instead of
            // throwing.
            return 0;
        }
    }

    /** Lists the message, then sends it to the tribe (subtypes 9 and 67 are not sent here). */
    @Override
    public void sendMessage(YWMessage msg, long timeout, IWxCallback callback) {
        super.sendMessage(msg, timeout, callback);
        if (msg.getSubType() != 9 && msg.getSubType() != 67) {
            reallySendMessage(msg, callback);
        }
    }

    @Override
    public void reallySendMessage(YWMessage msg, IWxCallback callback) {
        // Each message goes out as a tribe chunk message addressed by the parsed tribe id, and
        // SendMsgCallback wraps the caller's callback together with this conversation.
        mMessagePresenter.sendTribeChunkMessage(mWxAccount.getWXContext(), getTribeId(), (Message) msg,
                new SendMsgCallback(msg, callback, this));
    }

    @Override
    public boolean onQuiteTribe(String reason) {
        return false;
    }

    @Override
    public YWConversationBody getConversationBody() {
        YWIMCore imCore = (YWIMCore) mWxAccount.getYwAccount();
        // With no IM core available, the body is built around a null tribe rather than failing.
        return new YWTribeConversationBody(imCore == null ? null : imCore.getTribeService().getTribe(getTribeId()));
    }
}
