package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

/** a confirm dialog's cancel: it only closes */
final class bi implements DialogInterface.OnClickListener {
	bi(FriendInfoActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
