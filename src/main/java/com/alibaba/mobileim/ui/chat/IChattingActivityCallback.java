package com.alibaba.mobileim.ui.chat;

import android.view.View;

import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;

/**
 * Defines an object that responds to operations on the sliding menu.
 */
public interface IChattingActivityCallback {

	/**
	 * Sets the view used as the sliding menu.
	 */
	public abstract void setMenu(View view);

	/**
	 * Inserts a view into the menu at the given child index.
	 */
	public abstract void addMenuView(View view, int index);

	/**
	 * Removes a view from the menu.
	 */
	public abstract void removeMenuView(View view);

	/**
	 * Returns the menu child at the given index; use getMenuChildCount for the number of children.
	 */
	public abstract View getChildAtMenu(int index);

	/**
	 * Number of child views currently in the menu.
	 */
	public abstract int getMenuChildCount();

	/**
	 * Whether the menu is showing.
	 * 
	 * @return true if the menu is showing, false otherwise
	 */
	public boolean isMenuShowing();
	
	/**
	 * Show the SlidingMenu.
	 */
	public void showMenu();
	
	/**
	 * Close the SlidingMenu and return to the content view.
	 */
	public void showContent();

	/**
	 * Add an on open listener.
	 * 
	 * @param listener
	 */
	public void setMenuOnOpenListener(SlidingMenu.OnOpenListener listener);

	/**
	 * Add an on opened listener.
	 * 
	 * @param listener
	 */
	public void setMenuOnOpenedListener(SlidingMenu.OnOpenedListener listener);

	/**
	 * Add an on close listener.
	 * 
	 * @param listener
	 */
	public void setMenuOnClosedListener(SlidingMenu.OnClosedListener listener);

	/**
	 * Add an on touch event listener.
	 * 
	 * @param listener
	 */
	public void setMenuTouchEventListener(SlidingMenu.OnTouchEventListener listener);

	/**
	 * Set on touch allowed listener
	 * @param listener
	 */
	public void setMenuOnTouchAllowedListener(SlidingMenu.OnTouchAllowedListener listener);

	/**
	 * Set whether the menu intercepts touches.
	 * @param isIntercept
	 */
	public void setMenuIntercept(boolean isIntercept);

	/**
	 * On Right Fling Action
	 */
	public void onRightFling();
	
	/**
	 * On Left Fling Action
	 */
	public void onLeftFling();
	
}
