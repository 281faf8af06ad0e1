package com.alibaba.mobileim.ui.contact;

import android.graphics.Bitmap;

import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;

/** the large avatar, once loaded, replaces the small one in the popup */
final class FriendInfoBigHeadLoadListener implements AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener {
	private final FriendInfoActivity activity;

	FriendInfoBigHeadLoadListener(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadFinished(Bitmap bitmap) {
		if (bitmap != null && activity.bigHeadImageView != null) {
			activity.bigHeadImageView.setImageBitmap(bitmap);
		}
	}
}
