package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;

/**
 * A chat with one person. When a shop's customer service hands the chat to another servant,
 * messages go to that servant (the target) while the conversation keeps its id.
 */
public class P2PConversation extends Conversation {

    private String mTargetId;

    public P2PConversation(Account account, IConversationListListener listener, ConversationModel model,
                           Context context) {
        super(account, listener, model, context);
        mTargetId = model.getConversationId();
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    /** Lists the message, then sends it to the target (subtypes 9 and 67 are not sent here). */
    @Override
    public void sendMessage(YWMessage msg, long timeout, IWxCallback callback) {
        super.sendMessage(msg, timeout, callback);
        if (msg.getSubType() != 9 && msg.getSubType() != 67) {
            reallySendMessage(msg, callback);
        }
    }

    @Override
    public void reallySendMessage(YWMessage msg, IWxCallback callback) {
        mMessagePresenter.sendP2PChunkMessage(mWxAccount.getWXContext(), mTargetId, (Message) msg,
                new SendMsgCallback(msg, callback, this));
    }

    @Override
    public YWConversationBody getConversationBody() {
        String id = getConversationId();
        return new YWP2PConversationBody(YWContactFactory.createAPPContact(AccountUtils.getShortUserID(id),
                AccountInfoTools.getAppkeyFromUserId(id)));
    }
}
