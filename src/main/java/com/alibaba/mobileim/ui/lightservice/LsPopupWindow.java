package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.support.annotation.DimenRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.mobileim.R;

/**
 * 封装一个PopupWindow,实现点击其他区域dismiss的功能
 */

public class LsPopupWindow {

  /**
   * Tracks only show and hide calls made through this class.
   */
  private boolean isShow;
  private PopupWindow menu;
  private PopupWindow menuBg;
  private Activity context;
  private View v;
  private int mWidth;
  private int mHeight;

  public LsPopupWindow(Activity context) {
    this.context = context;
  }

  /**
   * 是否需要设置proper宽度，如果设置了，在initView的时候就需要
   */
  public void setPopupWindowWidth(int width){
    mWidth = width;
  }

  /**
   * height is a dimension resource id. Only the first call builds the windows. Later calls update
   * the anchor and mHeight but keep the existing menu and its size.
   */
  public void initView(View v, int layoutID, int height,ViewInit viewInit) {
    this.v = v;
    this.mHeight = height;
    // A full-screen background window sits behind the menu. Tapping it dismisses both.
    if (null == menuBg) {
      View bgLayout = View.inflate(context, R.layout.common_popup_bg, null);
      menuBg = new PopupWindow(bgLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      bgLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hidePopUpWindow();
        }
      });
    }
    if (null == menu) {
      View menuLayout = View.inflate(v.getContext(), layoutID, null);
      if(viewInit != null){
        viewInit.initView(menuLayout);
      }
      int popUpWindowHeight = (int) v.getContext().getResources().getDimension(mHeight);
      int popUpWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      if(mWidth != 0)
        popUpWindowWidth = (int) v.getContext().getResources().getDimension(mWidth);
      menu = new PopupWindow(menuLayout, popUpWindowWidth, popUpWindowHeight);
    }
  }

  /**
   * Same as the layout variant but uses a prepared view. height is not stored in mHeight.
   */
  public void initView(View v, View pop, int height, ViewInit viewInit) {
    this.v = v;
    if (null == menuBg) {
      View bgLayout = View.inflate(context, R.layout.common_popup_bg, null);
      menuBg = new PopupWindow(bgLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      bgLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hidePopUpWindow();
        }
      });
    }
    if (null == menu) {
      if(viewInit != null){
        viewInit.initView(pop);
      }
      int popUpWindowHeight = (int) v.getContext().getResources().getDimension(height);
      int popUpWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      if(mWidth != 0)
        popUpWindowWidth = (int) v.getContext().getResources().getDimension(mWidth);
      menu = new PopupWindow(pop, popUpWindowWidth, popUpWindowHeight);
    }
  }

  /**
   * Shows at the bottom of the anchor view with no offset.
   */
  public void showPopUpWindow() {
    this.showPopUpWindow(Gravity.BOTTOM, 0, 0);
  }

  public void showPopUpWindow(int gravity, int x, int y) {
    if (null != menu) {
      // The background is shown first, so the menu lies above it.
      menuBg.setAnimationStyle(R.style.common_popup_bg_animation);
      menuBg.showAtLocation(v, gravity, x, y);

      menu.setAnimationStyle(R.style.messageactivity_menu_animation);
      menu.showAtLocation(v, gravity, x, y);

      this.isShow = true;
    } else {
      // initView must be called first. It creates menuBg together with menu.
      throw new RuntimeException("please init view first!");
    }
  }
  /**
   * Has no effect before initView.
   */
  public void setPopUpWindowHeight(@DimenRes int height) {
    if (null != v && null != menu) {
      int popUpWindowHeight = (int) v.getContext().getResources().getDimension(height);
      menu.setHeight(popUpWindowHeight);
    }
  }

  public boolean hidePopUpWindow() {
    boolean result = false;
    // Nothing is dismissed while the activity is finishing. The call returns false and isShow
    // stays unchanged.
    if (!this.context.isFinishing()) {
      if (null != menu) {
        menu.dismiss();
      }

      if (null != menuBg) {
        menuBg.dismiss();
      }

      this.isShow = false;

      result = true;
    }
    return result;
  }

  public boolean isShowing() {
    return this.isShow;
  }

  public interface ViewInit {
    public void initView(View v);
  }
}
