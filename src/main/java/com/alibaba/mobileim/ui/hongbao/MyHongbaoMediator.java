/*
 * Owns two overlay views, a progress panel and a full-window cover, inflated from ViewStubs in the
 * given root, and shows or hides them as a pair. initRedPackageProgressWindow must run first and
 * only once; before it the fields are null and every show or hide call does nothing.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;

public class MyHongbaoMediator {

	private RelativeLayout mRedPackageProgress;
	private View mRedPackageWindowWholeCover;

	public void initRedPackageProgressWindow(final View rootview, Activity activity, UserContext userContext) {
		// progress window
		int psid = R.id.redpackage_progress_stub;
		ViewStub stub = (ViewStub) rootview.findViewById(psid);
		// A ViewStub replaces itself when inflated, so a second call would find no stub and throw.
		mRedPackageProgress = (RelativeLayout) stub.inflate();

		// progress cover
		int wcid = R.id.redpackage_window_whole_cover_stub;
		stub = (ViewStub) rootview.findViewById(wcid);
		mRedPackageWindowWholeCover = stub.inflate();

	}

	public void showRedPackageProgressAndCover() {
		// The cover is shown before the progress panel and hidden after it, so through the paired
		// methods the panel never appears without the cover.
		showRedPackageWindowCoverDirectly();
		showRedPackageProgress();
	}

	public void showRedPackageProgress() {
		if (mRedPackageProgress != null && mRedPackageProgress.getVisibility() != View.VISIBLE) {
			mRedPackageProgress.setVisibility(View.VISIBLE);
		}
	}

	public void showRedPackageWindowCoverDirectly() {
		if (mRedPackageWindowWholeCover != null && mRedPackageWindowWholeCover.getVisibility() != View.VISIBLE) {
			mRedPackageWindowWholeCover.setVisibility(View.VISIBLE);
		}
	}

	public void hideRedPackageProgressAndCover() {
		hideRedPackageProgress();
		hideRedPackageWindowCoverDirectly();
	}

	private void hideRedPackageProgress() {
		if (mRedPackageProgress != null && mRedPackageProgress.getVisibility() == View.VISIBLE) {
			mRedPackageProgress.setVisibility(View.GONE);
		}
	}

	public void hideRedPackageWindowCoverDirectly() {
		if (mRedPackageWindowWholeCover != null && mRedPackageWindowWholeCover.getVisibility() == View.VISIBLE) {
			mRedPackageWindowWholeCover.setVisibility(View.GONE);
		}
	}

	public View getRedPackageWindowWholeCover() {
		return mRedPackageWindowWholeCover;
	}

}
