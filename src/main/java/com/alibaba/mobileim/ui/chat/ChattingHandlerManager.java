package com.alibaba.mobileim.ui.chat;

/**
 * Holds the handler that draws the custom messages of the chat shown.
 */
public class ChattingHandlerManager {

	private static final ChattingHandlerManager sInstance = new ChattingHandlerManager();

	private ChattingCustomMsgHandler mChattingCustomMsgHandler;

	public static ChattingHandlerManager getInstance() {
		return sInstance;
	}

	public void setChattingCustomMsgHandler(ChattingCustomMsgHandler handler) {
		mChattingCustomMsgHandler = handler;
	}

	public ChattingCustomMsgHandler getChattingCustomMsgHandler() {
		return mChattingCustomMsgHandler;
	}

	/**
	 * Forgets the handler, when its chat is closed.
	 */
	public void unRegister() {
		mChattingCustomMsgHandler = null;
	}
}
