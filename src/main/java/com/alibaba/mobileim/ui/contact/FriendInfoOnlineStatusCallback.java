/*
 * Updates the screen after the contact's online state has been synced. On success, on the main
 * thread, it records the sync time for this user in the manager's online cache, then redraws the
 * status line and the avatar.
 */
package com.alibaba.mobileim.ui.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

/** the contact's online state, just synced: the status line and the avatar follow it */
final class FriendInfoOnlineStatusCallback implements IWxCallback {
	private final FriendInfoActivity activity;
	private final String userId;

	FriendInfoOnlineStatusCallback(FriendInfoActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onSuccess(Object... result) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.mContactManager.getOnlineCache().put(userId, System.currentTimeMillis());
				// An online status of 0 is passed to setOnlineStatus as true, and any other value
				// as false.
				activity.setOnlineStatus(activity.userInfo.getOnlineStatus() == 0);
				activity.setAvatar();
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
