/*
 * Wraps the RadioButtons of a RadioGroup with thin divider views. When a layout pass finds the
 * child count has changed, it inserts a line before each child and one after the last. It then
 * shows or hides the top and bottom lines and sets the line margins from styled attributes read in
 * the constructor. The work runs in a global layout listener registered only while the view is
 * attached, so no lines exist until the first layout after attachment, and the margin setters do
 * nothing before then. Later layout passes that see a different number of GONE children make each
 * line follow the visibility of the button below it.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件：RadioButton列表的的容器。
 * 
 * 结构：RadioGroup+每个RadioButton的分割线
 * 
 */
public class CoMenuRadioGroup extends RadioGroup {
	/**
	 * Child count after the last rebuild, inserted lines included. A layout pass that sees the
	 * same count skips rebuilding.
	 */
	private int lastChildCount = 0;
	private int lastGoneChildCount = 0;

	private boolean mNeedTopLine;
	private boolean mNeedBottomLine;
	private int mTopLineLeftMargin;
	private int mBottomLineLeftMargin;
	private int mInnerLineLeftMargin;
	private int mInnerLineRightMargin;

	private View mTopLineView;
	private View mBottomLineView;
	private List<View> mInnerLineViews;
	private int mBackgroundColor;
	private int mDividerLineColor;
	private int mInnerDividerLineColor;

	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	public CoMenuRadioGroup(Context context) {
		this(context, null);
	}

	public CoMenuRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		initDividerLines();
	}

	private void init(Context context, AttributeSet attrs) {
		// Values come from the CoMenuRadioGroupStyle theme attribute, then from
		// CoMenuRadioGroupTheme. The fallbacks passed below are the fields' initial zero or false
		// values.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CoMenuRadioGroup,
				R.attr.CoMenuRadioGroupStyle,
				R.style.CoMenuRadioGroupTheme);
		mBackgroundColor = a
				.getColor(
						R.styleable.CoMenuRadioGroup_setting_radio_group_background_color,
						mBackgroundColor);
		mDividerLineColor = a.getColor(
				R.styleable.CoMenuRadioGroup_setting_radio_group_divider_line_color,
				mDividerLineColor);
		mInnerDividerLineColor = a
				.getColor(
						R.styleable.CoMenuRadioGroup_setting_radio_group_inner_divider_line_color,
						mInnerDividerLineColor);
		mNeedTopLine = a.getBoolean(
				R.styleable.CoMenuRadioGroup_setting_radio_need_top_divider_line,
				mNeedTopLine);
		mNeedBottomLine = a.getBoolean(
				R.styleable.CoMenuRadioGroup_setting_radio_need_bottom_divider_line,
				mNeedBottomLine);

		mTopLineLeftMargin = a
				.getDimensionPixelSize(
						R.styleable.CoMenuRadioGroup_setting_radio_top_divider_line_left_margin,
						mTopLineLeftMargin);
		mBottomLineLeftMargin = a
				.getDimensionPixelSize(
						R.styleable.CoMenuRadioGroup_setting_radio_bottom_divider_line_right_margin,
						mBottomLineLeftMargin);

		mInnerLineLeftMargin = a
				.getDimensionPixelSize(
						R.styleable.CoMenuRadioGroup_setting_radio_inner_divider_line_left_margin,
						mInnerLineLeftMargin);
		mInnerLineRightMargin = a
				.getDimensionPixelSize(
						R.styleable.CoMenuRadioGroup_setting_radio_inner_divider_line_right_margin,
						mInnerLineRightMargin);

		a.recycle();

		setBackgroundColor(mBackgroundColor);
	}

	private void initDividerLines() {
		// One pixel high and full width. Every inserted line is added with these params.
		final ViewGroup.MarginLayoutParams dividerLayoutParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final int currentChildCount = getChildCount();
				// All children are collected into views before any are moved, because removing and
				// adding would shift getChildAt indices. Example: buttons A, B, C become line, A,
				// line, B, line, C, line, and lastChildCount becomes 7, so the layout pass caused
				// by these additions does not rebuild again.
				if (lastChildCount != currentChildCount) {
					// 在每个子View前插入一条分割线，末尾再加一条
					List<View> views = new ArrayList<View>();
					mInnerLineViews = new ArrayList<View>();
					for (int i = 0; i < currentChildCount; i++) {
						View view = new View(getContext());
						view.setBackgroundColor(mDividerLineColor);
						views.add(view);
						views.add(getChildAt(i));
						// The line before the first child is the top line, so it is kept out of
						// the inner lines.
						if (i > 0) {
							mInnerLineViews.add(view);
						}
					}
					View view = new View(getContext());
					view.setBackgroundColor(mDividerLineColor);
					views.add(view);

					mTopLineView = views.get(0);
					mBottomLineView = views.get(views.size() - 1);

					for (View v : views) {
						// Each RadioButton is detached and then re-added, so it lands right after
						// its new line.
						if (v instanceof RadioButton
								&& v.getParent() != null) {
							((ViewGroup) v.getParent()).removeView(v);
							addView(v);
						} else {
							addView(v, dividerLayoutParams);
						}
					}
					lastChildCount = views.size();

					if (mNeedTopLine) {
						mTopLineView.setVisibility(VISIBLE);
					} else {
						mTopLineView.setVisibility(GONE);
					}

					if (mNeedBottomLine) {
						mBottomLineView.setVisibility(VISIBLE);
					} else {
						mBottomLineView.setVisibility(GONE);
					}

					setTopLineLeftMargin(mTopLineLeftMargin);
					setBottomLineLeftMargin(mBottomLineLeftMargin);

					setInnerLineLeftMargin(mInnerLineLeftMargin,
							mInnerLineRightMargin);

				} else if (lastGoneChildCount != getGoneChildCount()) {
					// 分割线跟随其后RadioButton的可见性
					for (int i = 0; i < currentChildCount; i++) {
						View v = getChildAt(i);
						if (i > 0 && v instanceof RadioButton
								&& (mNeedTopLine || i > 1)) {
							// The line just before each button takes that button's visibility.
							// Index 1 is the first button, whose preceding line is the top line.
							// It is skipped unless mNeedTopLine is set, so a hidden top line stays
							// hidden.
							getChildAt(i - 1).setVisibility(v.getVisibility());
						}
					}
				}
			}
		};
	}

	/**
	 * Changes only the top line's left margin, and has no effect until a rebuild has created that
	 * line.
	 */
	public void setTopLineLeftMargin(int margin) {
		if (mTopLineView != null) {
			MarginLayoutParams lp = ((MarginLayoutParams) mTopLineView
					.getLayoutParams());
			lp.leftMargin = margin;
			mTopLineView.setLayoutParams(lp);
		}
	}

	public void setBottomLineLeftMargin(int margin) {
		if (mBottomLineView != null) {
			MarginLayoutParams lp = (MarginLayoutParams) mBottomLineView
					.getLayoutParams();
			lp.leftMargin = margin;
			mBottomLineView.setLayoutParams(lp);
		}
	}

	/**
	 * Applies the same left and right margins to every line between two children. The top and
	 * bottom lines are not affected.
	 */
	public void setInnerLineLeftMargin(int leftMargin, int rightMargin) {
		if (mInnerLineViews != null) {
			for (View v : mInnerLineViews) {
				MarginLayoutParams lp = (MarginLayoutParams) v
						.getLayoutParams();
				lp.rightMargin = rightMargin;
				lp.leftMargin = leftMargin;
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * The listener is registered here and removed on detach, so rebuilding happens only while the
	 * group is attached.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (onGlobalLayoutListener != null) {
			getViewTreeObserver().addOnGlobalLayoutListener(
					onGlobalLayoutListener);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (onGlobalLayoutListener != null) {
			getViewTreeObserver().removeGlobalOnLayoutListener(
					onGlobalLayoutListener);
		}
	}

	/**
	 * Counts every GONE child, divider lines included, and the layout listener compares this count
	 * to decide whether to sync line visibility.
	 */
	private int getGoneChildCount() {
		int count = 0;
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			if (getChildAt(i).getVisibility() == GONE) {
				count++;
			}
		}

		return count;
	}
}
