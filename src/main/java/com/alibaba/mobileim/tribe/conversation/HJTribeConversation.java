/*
 * A tribe conversation that also exposes who wrote the latest message. Both getters read straight
 * from the conversation model held by the parent, so they return whatever that model last stored.
 */
package com.alibaba.mobileim.tribe.conversation;

import android.content.Context;

import com.alibaba.mobileim.gingko.presenter.conversation.IConversation.IConversationListListener;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 轻服务群(HJ群)的会话
 */
public class HJTribeConversation extends TribeConversation {

    public HJTribeConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }

    public String getLatestAuthorId() {
        return mConversationModel.getLatestAuthorId();
    }

    public String getLatestAuthorName() {
        return mConversationModel.getLatestAuthorName();
    }
}
