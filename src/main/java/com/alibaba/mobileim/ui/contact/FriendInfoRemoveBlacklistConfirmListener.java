/*
 * Unblocks the contact when confirm is tapped, passing false to removeFromBlackList, whereas the
 * unblock-and-add confirm passes true.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** confirming the removal from the blacklist */
final class FriendInfoRemoveBlacklistConfirmListener implements DialogInterface.OnClickListener {
	private final FriendInfoActivity activity;

	FriendInfoRemoveBlacklistConfirmListener(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeFromBlackList(false);
	}
}
