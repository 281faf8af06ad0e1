package com.alibaba.mobileim.gingko.voip;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;

/**
 * Whether the user chatted with a peer lately: the conversation's last message lies within the
 * given seconds of the server's time.
 */
public class VoipLogic implements IVoipLogic {
	private final IConversationManager mConversationManager;

	public VoipLogic(IConversationManager conversationManager) {
		mConversationManager = conversationManager;
	}

	@Override
	public boolean isChatRecent(EgoAccount account, String peerId, long seconds) {
		IConversation conversation = mConversationManager.getConversation(peerId);
		return conversation != null && account.getServerTime() / 1000 - conversation.getLatestTime() <= seconds;
	}
}
