package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

/**
 * Conversation with a public account.
 */
public class PubConversation extends P2PConversation implements IPublicConversation {

	public PubConversation(WangXinAccount account, IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
	}

	/**
	 * Unread messages the public account sent to this user alone.
	 */
	public int getPubUnreadCount() {
		return mConversationModel.getPubUnReadCount();
	}
}
