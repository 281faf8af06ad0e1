/*
 * Phone-typed variant of the one-to-one chat. It adds no behaviour and passes its constructor
 * arguments unchanged to P2PConversation.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

public class PhoneConversation extends P2PConversation implements
		IPhoneConversation {

	public PhoneConversation(WangXinAccount account, IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
	}
}
