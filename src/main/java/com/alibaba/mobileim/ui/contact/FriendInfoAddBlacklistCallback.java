/*
 * Handles the server's answer to blacklisting the contact shown on FriendInfoActivity. On success
 * it moves to the main thread through the activity's handler, runs afterMoveFriend and sets a
 * result that marks the user as blacklisted; on error it only shows a toast.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.NotificationUtils;

/** the blacklisting: the user is no friend any more, and the caller learns of the block */
final class FriendInfoAddBlacklistCallback implements IWxCallback {
	private final FriendInfoActivity activity;

	FriendInfoAddBlacklistCallback(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object... result) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.afterMoveFriend();
				// The flag goes into returnIntent before setResult, so the RESULT_OK result
				// carries it.
				activity.returnIntent.putExtra(FriendInfoActivity.isInBlackList, true);
				activity.setResult(Activity.RESULT_OK, activity.returnIntent);
			}
		});
	}

	@Override
	public void onError(int code, String info) {
		NotificationUtils.showToast(R.string.add_blacklist_failed_toast, activity);
	}

	@Override
	public void onProgress(int progress) {
	}
}
