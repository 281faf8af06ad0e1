package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** confirming that a blacklisted user leaves the blacklist and is added */
final class FriendInfoRemoveBlacklistAndAddConfirmListener implements DialogInterface.OnClickListener {
	private final FriendInfoActivity activity;

	FriendInfoRemoveBlacklistAndAddConfirmListener(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeFromBlackList(true);
	}
}
