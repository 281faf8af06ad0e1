package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Conversation with a tribe, identified by getTribeId.
 */
public interface ITribeConversation extends IConversation
{
	public long getTribeId();

	public abstract String getLatestAuthorId();

	public abstract String getLatestAuthorName();

	public boolean isTribeBlocked();

	void setLatestUnreadAtMessage(YWMessage message);

	void setLatestUnreadAtMsgId(long msgId);

	void setHasUnreadAtMsg(boolean hasUnreadAtMsg);

	/**
	 * Tells the open tribe screens that the tribe was quit; true when one of them shows it.
	 */
	boolean onQuiteTribe(String reason);

	public interface ITribeConversationListener extends
			IConversationListener
	{
		/**
		 * Called when the tribe conversation is quit, with the reason.
		 */
		void onTribeQuit(String reason);
	}
}
