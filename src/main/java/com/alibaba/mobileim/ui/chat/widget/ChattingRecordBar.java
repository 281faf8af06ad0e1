/*
 * Joins a hold-to-talk RecordButton to a ChattingRecordView built on the given view stub, and
 * receives that view's record callbacks. It forwards the start and end of a recording, and the
 * finished voice message, to the reply page when one is given. After sending, it asks the reply
 * bar to reset its content text. recycle passes cleanup on to the record view.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The hold-to-talk button of a reply bar: holding it records a voice message, which the chat page
 * sends.
 */
public class ChattingRecordBar implements IRecordCallback {

	private final RecordButton mRecordButton;
	private final ChattingRecordView mRecordView;
	private final IChattingReply mReply;
	private final ChattingReplayBar mReplyBar;

	public ChattingRecordBar(UserContext userContext, Fragment fragment, RecordButton recordButton, ViewStub recordDialogStub,
			IChattingReply reply, ChattingReplayBar replyBar) {
		mRecordButton = recordButton;
		mReply = reply;
		mReplyBar = replyBar;
		// The record view gets this object as its callback, so it drives the three callback
		// methods below.
		mRecordView = new ChattingRecordView(fragment.getActivity(), recordDialogStub, this);
		mRecordView.addRecordButton(recordButton);
	}

	public RecordButton getRecordButton() {
		return mRecordButton;
	}

	public void setVisibility(int visibility) {
		mRecordButton.setVisibility(visibility);
	}

	public void recycle() {
		mRecordView.recycle();
	}

	@Override
	public void onPrepareMsg(View recordButton, int type) {
		if (mReply != null) {
			mReply.onPrepareMsg(type);
		}
	}

	@Override
	public void stopPrepareMsg(View recordButton, int type) {
		if (mReply != null) {
			mReply.stopPrepareMsg(type);
		}
	}

	@Override
	public void sendMessage(View recordButton, YWMessage message) {
		if (mReply != null) {
			mReply.sendMessage(message);
		}
		// Runs even when there is no reply page, so mReplyBar must not be null.
		mReplyBar.setContentText();
	}
}
