/*
 * Handles the server's answer to taking the contact off the blacklist. On success, on the main
 * thread, it marks the result as not blacklisted with RESULT_OK, then either sends the add-friend
 * request at once or runs afterMoveFriend, as chosen at construction. On error it shows a toast.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.NotificationUtils;

/** the removal from the blacklist: the user can be added again, or is added now when asked */
final class FriendInfoRemoveBlacklistCallback implements IWxCallback {
	private final FriendInfoActivity activity;
	/**
	 * True when the unblocking was asked for as the first step of adding the user.
	 */
	private final boolean isAddFriendOrNot;

	FriendInfoRemoveBlacklistCallback(FriendInfoActivity activity, boolean isAddFriendOrNot) {
		this.activity = activity;
		this.isAddFriendOrNot = isAddFriendOrNot;
	}

	@Override
	public void onSuccess(Object... result) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.returnIntent.putExtra(FriendInfoActivity.isInBlackList, false);
				activity.setResult(Activity.RESULT_OK, activity.returnIntent);
				if (isAddFriendOrNot) {
					activity.addNewFriend();
				} else {
					activity.afterMoveFriend();
				}
			}
		});
	}

	@Override
	public void onError(int code, String info) {
		NotificationUtils.showToast(R.string.server_error, activity);
	}

	@Override
	public void onProgress(int progress) {
	}
}
