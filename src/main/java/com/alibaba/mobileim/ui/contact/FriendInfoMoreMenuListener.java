/*
 * Acts on a tap in the more menu by comparing the tapped label with the activity's string
 * resources: it sends the profile card, opens the add- or remove-blacklist confirm dialog, or
 * deletes the friend on the server. The dialog is dismissed after every choice, including a label
 * that matches none of them.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.NotificationUtils;

/** the more menu: the tapped label names what is done */
final class FriendInfoMoreMenuListener implements DialogInterface.OnClickListener {
	private final FriendInfoActivity activity;
	private final String[] items;

	FriendInfoMoreMenuListener(FriendInfoActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// items must be the same array the menu shows, so that which indexes the tapped label;
		// matching by text lets the labels appear in any order.
		String item = items[which];
		if (item.equals(activity.getString(R.string.send_profile_card))) {
			activity.sendProfileCard();
		} else if (item.equals(activity.getString(R.string.add_blacklist))) {
			activity.showDialog(R.string.add_blacklist);
		} else if (item.equals(activity.getString(R.string.remove_blacklist))) {
			activity.showDialog(R.string.remove_blacklist);
		} else if (item.equals(activity.getString(R.string.delete_friend))) {
			// Deleting has no confirm step: on success afterMoveFriend runs on the main thread,
			// while a failure only shows a toast.
			activity.mContactManager.delContact(activity.userInfo.getLid(), new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					activity.handler.post(new Runnable() {
						@Override
						public void run() {
							activity.afterMoveFriend();
						}
					});
				}

				@Override
				public void onError(int code, String info) {
					NotificationUtils.showToast(R.string.server_error, activity);
				}

				@Override
				public void onProgress(int progress) {
				}
			});
		}
		dialog.dismiss();
	}
}
