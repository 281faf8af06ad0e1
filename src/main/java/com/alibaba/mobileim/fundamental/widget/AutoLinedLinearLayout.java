/*
 * Places children left to right in rows, starting a new row when a child would pass the right
 * padding. onMeasure measures each child without constraints, works out its rectangle, and stores
 * it in a map keyed by the child. onLayout then places each child from that map, skipping any
 * child without an entry, so measurement must run before layout. The measured height is the bottom
 * edge of the last child.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoLinedLinearLayout extends LinearLayout {
	int mLeft, mRight, mTop, mBottom;
	/**
	 * Maps each child View to its Position; entries are replaced on every measure pass.
	 */
	Hashtable map = new Hashtable();

	public AutoLinedLinearLayout(Context context) {
		super(context);
	}

	public AutoLinedLinearLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public AutoLinedLinearLayout(Context context, int i, int j) {
		super(context);
	}

	private class Position {
		int bottom;
		int left;
		int right;
		int top;

		private Position() {
			super();
		}

	}

	protected void onLayout(boolean flag, int i, int j, int k, int l) {
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);
			Position position = (Position) map.get(child);
			if (position != null) {
				child.layout(position.left, position.top, position.right, position.bottom);
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		int newrowpos = 0;

		mLeft = 0;
		mRight = 0;
		// Sets a 5 px top margin. Rows are also 5 px apart, and each child's drawn top is shifted
		// 3 px further below.
		mTop = 5;
		mBottom = 0;

		int itemsWidth = 0;
		for(int index = 0; index < childCount;)
		{
			View child = getChildAt(index);
			// Zero specs are UNSPECIFIED with size 0, so each child reports its own preferred size
			// regardless of this layout's width.
			child.measure(0, 0);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			itemsWidth += childWidth;
			Position position = new Position();
			// The number of earlier children on this row tells getPosition how many widths and
			// gaps to add.
			mLeft = getPosition(index-newrowpos,index);
			mRight = mLeft + child.getMeasuredWidth();
			// Wraps once the child's right edge, with gaps and padding, passes the available width.
			// The wrapping child starts the new row at x 0, and its own width seeds the new sum.
			if (mRight > screenWidthSize - getPaddingRight()) {
				// 换行
				newrowpos = index;
				itemsWidth = childWidth;
				mLeft = 0;
				mRight = mLeft + child.getMeasuredWidth();
				mTop = mTop + childHeight + 5;
			}
			mBottom = mTop + child.getMeasuredHeight();

			position.left = mLeft;
			position.top = mTop + 3;
			position.right = mRight;
			position.bottom = mBottom;
			map.put(child, position);
			index++;
		}
		// With no children, mBottom stays at its reset value of 0.
		setMeasuredDimension(screenWidthSize, mBottom);
	}

	/**
	 * Recursively adds the left padding and, for each of the `line` children before index i, that
	 * child's width plus an 8 px gap. For example, with padding 4 and widths 30 and 40, child 2 on
	 * the first row gets (4+30+8)+40+8 = 90.
	 */
	public int getPosition(int line, int i) {
		if (line > 0) {
			return getPosition(line - 1, i - 1) + getChildAt(i-1).getMeasuredWidth() + 8;
		} else {
			return getPaddingLeft();
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// New children get 0 by 0 params; their size comes from the unconstrained measure instead.
		return new LinearLayout.LayoutParams(0, 0);
	}

}
