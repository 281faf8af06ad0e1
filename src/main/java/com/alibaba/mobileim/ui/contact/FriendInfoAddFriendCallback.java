package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * The add-friend answer: no result means the friend is added; 5 (the user verifies requests) and
 * 34 (the user asks a question) open the request screen, whose success comes back under
 * ADD_ANSWER_CODE.
 */
final class FriendInfoAddFriendCallback implements IWxCallback {
	private final FriendInfoActivity activity;

	FriendInfoAddFriendCallback(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final Object... result) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				enableButton();
				if (result == null || result.length == 0) {
					NotificationUtils.showToast(R.string.add_succeed, activity);
					activity.afterAddFriend();
					activity.setAddOkResutl();
				} else if ((Integer) result[0] == 5 || (Integer) result[0] == 34) {
					Intent intent = new Intent(activity, FriendAddAnswerActivity.class);
					intent.putExtra(FriendAddAnswerActivity.EXTRA_USER, (Parcelable) result[1]);
					if (result.length > 2) {
						intent.putExtra(FriendAddAnswerActivity.EXTRA_QUESTION, (String) result[2]);
					}
					BaseActivity.setMyAction(intent, (Integer) result[0] == 5 ? FriendAddAnswerActivity.ACTION_SEND_VERIFY
							: FriendAddAnswerActivity.ACTION_SEND_ANSWER);
					activity.startActivityForResult(intent, FriendInfoActivity.ADD_ANSWER_CODE);
				} else {
					NotificationUtils.showToast(R.string.server_value_error, activity);
				}
			}
		});
	}

	@Override
	public void onError(int code, String info) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				enableButton();
				NotificationUtils.showToast(R.string.server_error, activity);
			}
		});
	}

	@Override
	public void onProgress(int progress) {
	}

	/** undoes what addNewFriend did to the button while the request ran */
	private void enableButton() {
		activity.bottomButton.getBackground().setAlpha(255);
		activity.bottomButton.setOnClickListener(activity);
	}
}
