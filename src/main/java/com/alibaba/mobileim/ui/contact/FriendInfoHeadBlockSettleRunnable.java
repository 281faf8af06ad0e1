package com.alibaba.mobileim.ui.contact;

import android.view.ViewGroup;

/** after a drag, the head block shrinks back to its default height, a step a frame */
final class FriendInfoHeadBlockSettleRunnable implements Runnable {
	private static final int STEP = 40;
	private final FriendInfoActivity activity;

	FriendInfoHeadBlockSettleRunnable(FriendInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ViewGroup.LayoutParams params = activity.headBlockLayout.getLayoutParams();
		params.height = Math.max(activity.defaultHeadBlockHeight, params.height - STEP);
		activity.headBlockLayout.setLayoutParams(params);
		if (params.height > activity.defaultHeadBlockHeight) {
			activity.handler.postDelayed(this, 16);
		} else {
			activity.headBlockHeight = 0;
		}
	}
}
