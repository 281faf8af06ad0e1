/*
 * Conversation subclass for the Custom type whose only change is its body: each call builds a new
 * YWCustomConversationBody from the conversation id and the model's extra data.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * A conversation that the app defines itself (type Custom), kept and listed like the others.
 */
public class CustomConversation extends Conversation {

    public CustomConversation(Account account, IConversationListListener listener, ConversationModel model,
                              Context context) {
        // Storage, listing and listener handling are all left to Conversation.
        super(account, listener, model, context);
    }

    @Override
    public YWConversationBody getConversationBody() {
        return new YWCustomConversationBody(getConversationId(), mConversationModel.getExtraData());
    }
}
