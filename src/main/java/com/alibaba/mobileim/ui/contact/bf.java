package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** confirming the blacklisting */
final class bf implements DialogInterface.OnClickListener {
	private final FriendInfoActivity activity;

	bf(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addToBlacklist();
	}
}
