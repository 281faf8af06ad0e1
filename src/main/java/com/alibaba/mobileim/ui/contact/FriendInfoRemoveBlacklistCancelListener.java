/*
 * Closes the confirm dialog for leaving the blacklist when cancel is tapped, so the contact stays
 * blocked.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** a confirm dialog's cancel: it only closes */
final class FriendInfoRemoveBlacklistCancelListener implements DialogInterface.OnClickListener {
	FriendInfoRemoveBlacklistCancelListener(FriendInfoActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
