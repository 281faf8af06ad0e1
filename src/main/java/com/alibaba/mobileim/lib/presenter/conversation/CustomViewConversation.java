package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * A conversation-list entry whose view the app draws itself (type CustomViewConversation);
 * it is stored and ordered like the other conversations.
 */
public class CustomViewConversation extends Conversation {

    public CustomViewConversation(Account account, IConversationListListener listener, ConversationModel model,
                                  Context context) {
        super(account, listener, model, context);
    }

    @Override
    public YWConversationBody getConversationBody() {
        return new YWCustomConversationBody(getConversationId(), mConversationModel.getExtraData());
    }
}
