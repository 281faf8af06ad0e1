package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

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
}
