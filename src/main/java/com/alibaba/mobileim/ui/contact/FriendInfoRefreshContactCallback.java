/*
 * Replaces the activity's contact with the one the server returned, then redraws the screen from
 * it on the main thread.
 */
package com.alibaba.mobileim.ui.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

/** the contact as the server has it now: the screen shows it again */
final class FriendInfoRefreshContactCallback implements IWxCallback {
	private final FriendInfoActivity activity;

	FriendInfoRefreshContactCallback(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final Object... result) {
		// An answer whose first result is not an IWxContact is dropped, so the screen keeps the
		// contact it had; errors are dropped the same way.
		if (result != null && result.length > 0 && result[0] instanceof IWxContact) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.userInfo = (IWxContact) result[0];
					activity.setContactView();
				}
			});
		}
	}

	@Override
	public void onError(int code, String info) {
	}

	@Override
	public void onProgress(int progress) {
	}
}
