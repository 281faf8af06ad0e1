/*
 * Closes the dialog that offers to unblock and add a blacklisted user, so the user stays
 * blacklisted and nothing is sent.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** a confirm dialog's cancel: it only closes */
final class FriendInfoRemoveBlacklistAndAddCancelListener implements DialogInterface.OnClickListener {
	FriendInfoRemoveBlacklistAndAddCancelListener(FriendInfoActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
