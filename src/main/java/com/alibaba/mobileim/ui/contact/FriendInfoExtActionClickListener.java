/*
 * Opens the address stored in a profile row's extension, as an ACTION_VIEW intent, when that row
 * is tapped.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.mobileim.channel.contact.IContactExt;

/** a profile row with an action: a tap opens the action's address */
final class FriendInfoExtActionClickListener implements View.OnClickListener {
	private final FriendInfoActivity activity;
	private final IContactExt info;

	FriendInfoExtActionClickListener(FriendInfoActivity activity, IContactExt info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// If no installed app can handle the parsed URI, the ActivityNotFoundException is caught
		// and dropped, so the tap does nothing rather than ending the screen.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAction())));
		} catch (ActivityNotFoundException e) {
		}
	}
}
