/*
 * Adds room operations to a conversation: inviting users, quitting, renaming, latest-author
 * getters, and a listener that adds member-change events.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/*
 * 聊天室会话
 */
public interface IRoomConversation extends IConversation  {
	/*
	 * @description 邀请用户加入聊天室
	 * @param users     被邀请用户的Id
	 */
	public void inviteUsersToRoom(List<String> users,
			final IWxCallback callback);

	/**
	 * Reports through the callback, as inviting does.
	 */
	public void quitRoomConversation(final IWxCallback callback);

	public void setConversationName(String name);

	/**
	 * 返回群成员发的最后一条消息的authorId
	 */
	public String getLatestAuthorId();
	/**
	 * 返回群成员发的最后一条消息的authorName
	 */
	public String getLatestAuthorName();

	/**
	 * 接受群事件的监听器
	 */
	public interface IRoomConversationListener extends IConversationListener {
		/**
		 * 当有成员加入或离开该群组时，会回调该函数
		 */
		public void onMemberChanged();
	}
}
