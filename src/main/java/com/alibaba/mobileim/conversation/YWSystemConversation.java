/*
 * Adds nothing to Conversation. It passes the account, list listener, model and context unchanged
 * to the superclass constructor, so all of its behaviour is inherited.
 */
package com.alibaba.mobileim.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

/**
 * 系统群消息会话（sysTribe）：加群申请、群通知等，存取和排序同其他会话
 */
public class YWSystemConversation extends Conversation {

    public YWSystemConversation(Account account, IConversation.IConversationListListener listener, ConversationModel model,
                                Context context) {
        super(account, listener, model, context);
    }
}
