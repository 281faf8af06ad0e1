package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * Conversation with a tribe, identified by getTribeId.
 */
public interface ITribeConversation extends IConversation
{
	public long getTribeId();

	public abstract String getLatestAuthorId();

	public abstract String getLatestAuthorName();

	public boolean isTribeBlocked();

	public interface ITribeConversationListener extends
			IConversationListener
	{
		/**
		 * Called when the tribe conversation is quit, with the reason.
		 */
		void onTribeQuit(String reason);
	}
}
