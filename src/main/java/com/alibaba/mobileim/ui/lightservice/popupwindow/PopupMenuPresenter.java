/*
 * Shows a full-width popup menu, optionally over a dim full-screen background popup, anchored at
 * the bottom or just below the status and title bars. showPopMenu opens both windows and sets a
 * static showing flag shared by all instances, so another menu is refused until hidePopMenu clears
 * the flag. hidePopMenu closes both windows and notifies the close listener. setShowAtTop,
 * setFocusable, setScreenHeight and setIsNeedBg take effect only when called before showPopMenu.
 */
package com.alibaba.mobileim.ui.lightservice.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.mobileim.R;

import java.lang.reflect.Field;

public class PopupMenuPresenter {

	protected PopupWindow mPopMenu;
	protected Activity mContext;
	private boolean isNeedBg = true;
	protected PopupWindow mMenuBg;
	protected PopupWindowCloseListener closeListener;
	/**
	 * Static, so every presenter shares it; each constructor resets it to false.
	 */
	private static boolean mIsShowing;
	private boolean mShowAtTop;
	private boolean mFocusable;
	private int mScreenHeight;
	/**
	 * True only while hidePopMenu dismisses mPopMenu, so the dismiss listener does not call
	 * hidePopMenu again.
	 */
	private boolean mHiding;

	public PopupMenuPresenter(Activity context) {
		this.mContext = context;
		mShowAtTop = false;
		mFocusable = false;
		mIsShowing = false;
	}

	public PopupMenuPresenter setOnCloseListener(PopupWindowCloseListener closeListener) {
		this.closeListener = closeListener;
		return this;
	}



	public void showPopMenu(View parent, View popMenuView) {
		if (!mIsShowing) {
			mIsShowing = true;
			if (isNeedBg) {
				// The background popup is created once and reused; tapping it closes the whole
				// menu.
				if (mMenuBg == null) {
					View contentView = View.inflate(mContext, R.layout.common_popup_bg, null);
					// The background fills the screen.
					mMenuBg = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							hidePopMenu();
						}
					});
				}

				if (mShowAtTop) {
					// Top mode sizes the background to the screen below the bars, for example 1920
					// - (75 + 135) = 1710 px; mScreenHeight starts at 0, so setScreenHeight must
					// come first.
					mMenuBg.setHeight(mScreenHeight- (getStatusBarHeight() + getTitleBarHeight()));
					mMenuBg.setAnimationStyle(R.style.common_popup_bg_animation);
					mMenuBg.showAtLocation(parent, Gravity.TOP, 0, getStatusBarHeight() + getTitleBarHeight());
				} else {
					mMenuBg.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
					mMenuBg.setAnimationStyle(R.style.common_popup_bg_animation);
					mMenuBg.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}

			mPopMenu = new PopupWindow(popMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			if (mFocusable) {
				mPopMenu.setFocusable(true);
				mPopMenu.setOutsideTouchable(true);

				// A background drawable is set so that outside touches and back dismiss the
				// focusable window; that dismissal then runs hidePopMenu through the listener.
				mPopMenu.setBackgroundDrawable(new BitmapDrawable());
				mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (!mHiding) {
							hidePopMenu();
						}
					}
				});
				mPopMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}

			if (mShowAtTop) {
				mPopMenu.setAnimationStyle(R.style.ls_popup_from_top);
				mPopMenu.showAtLocation(parent, Gravity.TOP, 0, getStatusBarHeight() + getTitleBarHeight());

			} else {
				mPopMenu.setAnimationStyle(R.style.messageactivity_menu_animation);
				mPopMenu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			}
		}

	}

	public void hidePopMenu() {
        Log.e("PopupMenuPresenter", "---------hidePopMenu");
		mIsShowing = false;
		if (isNeedBg&&mMenuBg!=null)
			mMenuBg.dismiss();
		if (mPopMenu != null) {
			mHiding = true;
			mPopMenu.dismiss();
			mHiding = false;
		}
		// The listener is notified on every call, even when nothing was showing.
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public static boolean isShowing() {
		return mIsShowing;
	}
	
	public void setShowAtTop() {
		mShowAtTop = true;
	}
	
	public void setFocusable() {
		mFocusable = true;
	}
	
	public void setScreenHeight(int height) {
		 mScreenHeight = height;
	}
	
	public  int getStatusBarHeight() {
		// Reads the internal status_bar_height dimen id by reflection; on any failure the default
		// of 38 px is returned.
		int statusBarHeight = 38;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	private int getTitleBarHeight() {
		// Falls back to 45 px if the dimension cannot be read.
		int titleBarHeight = 45;
		try {
			titleBarHeight = (int)mContext.getResources().getDimension(R.dimen.title_bar_height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titleBarHeight;
	}
	
	public boolean isNeedBg() {
		return isNeedBg;
	}

	public void setIsNeedBg(boolean isNeedBg) {
		this.isNeedBg = isNeedBg;
	}

	public static interface PopupWindowCloseListener {
		public void onClose();
	}

}
