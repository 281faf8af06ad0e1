/*
 * Shows a content PopupWindow above a full-screen background PopupWindow, both anchored to the
 * same view and dismissed together. initView must run first: it records the anchor and creates
 * each window only once, and showPopUpWindow throws until the content window exists. Tapping the
 * background hides both.
 */
package com.alibaba.mobileim.ui.contact.view;

import android.app.Activity;
import android.support.annotation.DimenRes;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alibaba.mobileim.R;

public class LsPopupWindow {
	/**
	 * menuBg is the full-screen backdrop and menu the content window; both stay null until
	 * initView.
	 */
	private PopupWindow menu,menuBg;
	private Activity context;
	private boolean isShow;
	/**
	 * mWidth holds a dimension resource id, not pixels; 0 keeps the content window at match-parent
	 * width.
	 */
	private int mHeight,mWidth;
	private View v;
	public interface ViewInit{
		void initView(View convertView);
	}
	
	public LsPopupWindow(Activity context) {
		this.context = context;
	}
	
	public void setPopupWindowWidth(int width) {
		mWidth = width;
	}
	
	/**
	 * Only the first call builds the windows; later calls update the anchor and mHeight but keep
	 * the old layout and size.
	 */
	public void initView(View parent,int layoutId,int heightDimen,ViewInit viewinit){
		this.v=parent;
		mHeight = heightDimen;
		if (menuBg == null){
			View sourceView = View.inflate(context, R.layout.common_popup_bg, null);	
			menuBg = new PopupWindow(sourceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sourceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopUpWindow();
				}
			});
		}
		if (menu == null){
			View view = View.inflate(parent.getContext(), layoutId, null);
			if (viewinit != null) {
				viewinit.initView(view);
			}
			// heightDimen is a dimension resource id, resolved to pixels with any fraction dropped
			// by the cast.
			int height = (int)parent.getContext().getResources().getDimension(heightDimen);
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (mWidth != 0) {
				width = (int)parent.getContext().getResources().getDimension(mWidth);
			}
			menu = new PopupWindow(view, width, height);
		}
	}
	
	/**
	 * Works like the layout variant, but takes a caller-built content view and leaves mHeight
	 * unchanged.
	 */
	public void initView(View parent,View contentView,int heightDimen,ViewInit viewinit){
		this.v=parent;
		if (menuBg == null){
			View sourceView = View.inflate(context, R.layout.common_popup_bg, null);	
			menuBg = new PopupWindow(sourceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sourceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopUpWindow();
				}
			});
		}
		if (menu == null){
			if (viewinit != null) {
				viewinit.initView(contentView);
			}
			int height = (int)parent.getContext().getResources().getDimension(heightDimen);
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (mWidth != 0) {
				width = (int)parent.getContext().getResources().getDimension(mWidth);
			}
			menu = new PopupWindow(contentView, width, height);
		}
	}

	
	public void showPopUpWindow(){
		showPopUpWindow(Gravity.BOTTOM, 0, 0);
	}
	
	public void showPopUpWindow(int gravity, int x, int y){
		if(menu == null)
			throw new RuntimeException("please init view first!");
		// The backdrop is shown first so the content window opens on top of it.
		menuBg.setAnimationStyle(R.style.common_popup_bg_animation);
		menuBg.showAtLocation(v, gravity, x, y);
		menu.setAnimationStyle(R.style.messageactivity_menu_animation);
		menu.showAtLocation(v, gravity, x, y);
		isShow = true;
	}
	
	/**
	 * Resizes the content window; before initView has run it silently does nothing.
	 */
	public void setPopUpWindowHeight(@DimenRes int height){
		if (v == null || menu == null) return ;
		int h = (int)v.getContext().getResources().getDimension(height);
		menu.setHeight(h);
	}
	
	public boolean hidePopUpWindow() {
		// While the activity is finishing nothing is dismissed, false is returned and isShow keeps
		// its value.
		if(!context.isFinishing()){
			if(menu != null)
				menu.dismiss();
			if(menuBg != null)
				menuBg.dismiss();
			isShow = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Reflects only the show and hide calls made through this class.
	 */
	public boolean isShowing(){
		return isShow;
	}
}
