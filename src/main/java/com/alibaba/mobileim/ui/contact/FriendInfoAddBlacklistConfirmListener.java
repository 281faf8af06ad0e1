/*
 * Starts blacklisting the shown contact when the confirm button is tapped;
 * FriendInfoActivity.addToBlacklist does all the work, and this listener does not dismiss the
 * dialog.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** confirming the blacklisting */
final class FriendInfoAddBlacklistConfirmListener implements DialogInterface.OnClickListener {
	private final FriendInfoActivity activity;

	FriendInfoAddBlacklistConfirmListener(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addToBlacklist();
	}
}
