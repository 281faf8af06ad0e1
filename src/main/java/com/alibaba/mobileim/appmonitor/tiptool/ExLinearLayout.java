/*
 * Lays out children as a LinearLayout, but reports the tallest child's measured height as its own
 * height while keeping the width the superclass computed.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExLinearLayout extends LinearLayout {

	public ExLinearLayout(Context context) {
		super(context);
	}

	public ExLinearLayout(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	@SuppressLint("NewApi")
	public ExLinearLayout(Context context, AttributeSet attrSet, int defStyle) {

		super(context, attrSet, defStyle);
	}

	/**
	 * Children are measured by super first; the height then becomes the largest child height,
	 * ignoring padding and stacking. For example, children of 40 and 120 give 120. With no
	 * children the height is 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int height = v.getMeasuredHeight();
			if(height > parentHeight) {
				parentHeight = height;
			}
		}
		setMeasuredDimension(getMeasuredWidth(), parentHeight);
	}
}
