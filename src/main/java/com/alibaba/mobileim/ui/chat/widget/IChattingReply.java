package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The chat page behind a reply bar: it sends what the bar makes and hears of the bar's state.
 */
public interface IChattingReply {

	void sendMessage(YWMessage message);

	void onReplyBarClick();

	/**
	 * A message of the given kind (2: voice) is being made.
	 */
	void onPrepareMsg(int type);

	void stopPrepareMsg(int type);

	/**
	 * The user asks to pick people to mention.
	 */
	void onSelectPeople();
}
