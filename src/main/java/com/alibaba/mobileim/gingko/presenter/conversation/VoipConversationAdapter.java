/*
 * Forwards VoIP messages to the account's ConversationManager.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

/**
 * Voip会话适配器
 *
 *
 */
public class VoipConversationAdapter {
	/**
	 * Stays null when the account is null or when its manager is not a ConversationManager.
	 */
	private ConversationManager conversationManager;

	public VoipConversationAdapter(IWangXinAccount account){
		if(account != null){
			IConversationManager manager = account.getConversationManager();
			if(manager instanceof ConversationManager){
				this.conversationManager = (ConversationManager)manager;
			}
		}
	}

	public void pushVoipMessage(String userId, IMessage message, String appKey){
		conversationManager.pushVoipMessage(userId, message, true, appKey);
	}

}
