package com.alibaba.mobileim.ui.multi.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that drops down below its anchor, built on first use from a layout.
 */
public class YWPopupWindow {

	public interface ViewInit {
		void initView(View view);
	}

	private final Activity mActivity;
	private PopupWindow mPopupWindow;
	private View mAnchor;

	public YWPopupWindow(Activity activity) {
		mActivity = activity;
	}

	public boolean isInit() {
		return mPopupWindow != null;
	}

	/**
	 * @param layoutResId the layout of the popup
	 * @param heightResId the dimension of its height
	 * @param viewInit    sets up the views of the layout
	 */
	public void initView(View anchor, int layoutResId, int heightResId, ViewInit viewInit) {
		mAnchor = anchor;
		View view = mActivity.getLayoutInflater().inflate(layoutResId, null);
		if (viewInit != null) {
			viewInit.initView(view);
		}
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				mActivity.getResources().getDimensionPixelSize(heightResId), true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void showPopUpWindow() {
		if (mPopupWindow != null && !mPopupWindow.isShowing() && !mActivity.isFinishing()) {
			mPopupWindow.showAsDropDown(mAnchor);
		}
	}

	public void hidePopUpWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}
}
