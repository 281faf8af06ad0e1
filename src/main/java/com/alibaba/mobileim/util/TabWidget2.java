/*
 * A horizontal row of tab views, with optional divider image views placed between them. Once a
 * divider drawable is set, tabs and dividers alternate, so tab i is child 2i and each index
 * conversion below relies on that. Tabs added through addView share the width equally. Each tab
 * gets a click listener that reports its fixed index with byClick true, and a tab that gains focus
 * becomes current and is reported with byClick false. currentTab holds the selected index, and
 * setCurrentTab moves the selected state between tab views. The divider setting should not change
 * after tabs are added, because tab counts and child positions both read it.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.R;

import unnamed.StyleableAttrs;

public class TabWidget2 extends LinearLayout implements View.OnFocusChangeListener {
	private int currentTab;
	private boolean selectOnDraw;
	private boolean needsRedraw;
	private Drawable dividerDrawable;

	/**
	 * Receives the chosen tab index: byClick is true from TabClickListener and false when a tab is
	 * selected by gaining focus.
	 */
	interface OnTabSelectionChanged {
		void onTabSelected(int tabIndex, boolean byClick);
	}

	OnTabSelectionChanged tabSelectionListener;

	public TabWidget2(Context context) {
		this(context, null);
	}

	public TabWidget2(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.tabWidgetStyle);
	}

	public TabWidget2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		this.currentTab = 0;
		this.selectOnDraw = true;
		init();
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, StyleableAttrs.TAB_WIDGET, defStyle, 0);
		typedArray.recycle();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setFocusable(true);
		setOnFocusChangeListener(this);
	}

	/**
	 * With dividers, n tabs make 2n-1 children, so (1 + count) / 2 gets n back: 5 children give 3
	 * tabs, and 0 children give 0.
	 */
	public int getTabCount() {
		int count = getChildCount();
		if (this.dividerDrawable != null) {
			count = (1 + count) / 2;
		}
		return count;
	}

	/**
	 * Converts a tab index to a child position, skipping dividers: with dividers, tab 2 is child
	 * 4.
	 */
	public View getTabView(int index) {
		if (this.dividerDrawable != null) {
			index *= 2;
		}
		return getChildAt(index);
	}

	public void setDividerDrawable(Drawable drawable) {
		this.dividerDrawable = drawable;
	}

	void setOnTabSelectionChanged(
			OnTabSelectionChanged listener) {
		this.tabSelectionListener = listener;
	}

	void setSelectOnDraw(boolean selectOnDraw) {
		this.selectOnDraw = selectOnDraw;
	}

	public void addView(View view) {
		// Tabs without their own params share the width equally: zero width, weight 1, full height.
		if (view.getLayoutParams() == null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1.0F;
			layoutParams.setMargins(0, 0, 0, 0);
			view.setLayoutParams(layoutParams);
		}
		view.setFocusable(true);
		view.setClickable(true);
		// A divider goes before every tab except the first, which keeps the tab, divider, tab
		// order. The count is taken before the new tab is added.
		if ((this.dividerDrawable != null) && (getTabCount() > 0)) {
			ImageView dividerView = new ImageView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					this.dividerDrawable.getIntrinsicWidth(), -1);
			layoutParams.setMargins(0, 0, 0, 0);
			dividerView.setLayoutParams(layoutParams);
			dividerView.setBackgroundDrawable(this.dividerDrawable);
			super.addView(dividerView);
		}
		super.addView(view);
		// The new tab is now the last tab, so getTabCount() - 1 is its index. That index is fixed
		// in the listener, which is why removeTabAt renumbers the listeners.
		view.setOnClickListener(new TabClickListener(getTabCount() - 1));
		view.setOnFocusChangeListener(this);
	}

	public void setDividerResource(int resId) {
		this.dividerDrawable = getResources().getDrawable(resId);
	}

	/**
	 * Out-of-range indexes are ignored. The old tab is deselected before the new one is selected,
	 * so one tab stays selected.
	 */
	public void setCurrentTab(int index) {
		if ((index < 0) || (index >= getTabCount())) {
			return;
		}
		getTabView(this.currentTab).setSelected(false);
		this.currentTab = index;
		getTabView(this.currentTab).setSelected(true);
		this.needsRedraw = true;
	}

	public void childDrawableStateChanged(View child) {
		if (child == getTabView(this.currentTab)) {
			invalidate();
		}
		super.childDrawableStateChanged(child);
	}

	public void focusTab(int index) {
		int previousTab = this.currentTab;
		setCurrentTab(index);
		// Focus is only moved when the index changes.
		if (previousTab != index) {
			getTabView(index).requestFocus();
		}
	}

	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.selectOnDraw) {
			getTabView(this.currentTab);
		}
	}

	/**
	 * With tabs T0 D T1 D T2, removing tab 1 removes child 2 and then the divider at child 1.
	 * Removing tab 0 removes child 0, and the divider that followed it becomes child 0 and is
	 * removed as well.
	 */
	public void removeTabAt(int index) {
		if (this.dividerDrawable != null) {
			int child = index * 2;
			removeViewAt(child);
			// Also drop the divider next to the removed tab.
			if (child > 0) {
				removeViewAt(child - 1);
			} else if (getChildCount() > 0) {
				removeViewAt(0);
			}
		} else {
			removeViewAt(index);
		}
		// Keeps currentTab inside the new range and falls back to 0 when no tabs remain.
		if (this.currentTab >= getTabCount()) {
			this.currentTab = Math.max(0, getTabCount() - 1);
		}
		// Tabs after the removed one have shifted down by one, so their click listeners get their
		// new indexes.
		for (int i = index; i < getTabCount(); i++) {
			getTabView(i).setOnClickListener(new TabClickListener(i));
		}
	}

	/**
	 * When the widget itself gains focus, focus passes on to the current tab, and that tab's focus
	 * event then runs the second branch.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if ((view == this) && (hasFocus)) {
			getTabView(this.currentTab).requestFocus();
		} else if (hasFocus) {
			for (int i = 0; i < getTabCount(); i++) {
				if (getTabView(i) == view) {
					setCurrentTab(i);
					this.tabSelectionListener.onTabSelected(i, false);
					return;
				}
			}
		}
	}

	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		this.needsRedraw = true;
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	/**
	 * Only tab views are enabled or disabled; divider views keep their state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getTabCount(); i++) {
			getTabView(i).setEnabled(enabled);
		}
	}

	/**
	 * Reports one fixed tab index to the selection listener on each click.
	 */
	private class TabClickListener implements View.OnClickListener {
		private final int tabIndex;

		TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public void onClick(View view) {
			TabWidget2.this.tabSelectionListener.onTabSelected(this.tabIndex,
					true);
		}
	}
}
