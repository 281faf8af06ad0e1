package com.alibaba.mobileim.ui.chat.widget;

import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Told by a ChattingRecordView when a recording starts, ends, and gives a voice message.
 */
public interface IRecordCallback {

	void onPrepareMsg(View recordButton, int type);

	void stopPrepareMsg(View recordButton, int type);

	void sendMessage(View recordButton, YWMessage message);
}
