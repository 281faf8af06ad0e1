package com.alibaba.mobileim.ui.contact;

/** the request screen's answer was taken: the user is a friend now */
final class FriendInfoAddAnswerDoneRunnable implements Runnable {
	private final FriendInfoActivity activity;

	FriendInfoAddAnswerDoneRunnable(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.afterAddFriend();
		activity.setAddOkResutl();
	}
}
