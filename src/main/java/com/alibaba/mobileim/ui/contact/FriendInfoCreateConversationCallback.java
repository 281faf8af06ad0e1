/*
 * Receives the conversation made for the send-message button and opens its chat by passing the
 * first result, read as the conversation id string, to startConversion.
 */
package com.alibaba.mobileim.ui.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

/** the send-message button's conversation: once made, its chat opens */
final class FriendInfoCreateConversationCallback implements IWxCallback {
	private final FriendInfoActivity activity;

	FriendInfoCreateConversationCallback(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final Object... result) {
		// Posting keeps startConversion on the handler's thread, and result[0] must be a String or
		// the cast throws there.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.startConversion((String) result[0]);
			}
		});
	}

	@Override
	public void onError(int code, String info) {
	}

	@Override
	public void onProgress(int progress) {
	}
}
