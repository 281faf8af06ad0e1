/*
 * Builds the layout of the “X” close button. init puts a full-size touch view on top, which passes
 * clicks to mOnClickListener.onHeadClick with this layout, and places the inflated close icon
 * beneath it. changeIcon later swaps that icon's image.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.mobileim.R;

/**
 * “X”关闭按钮布局
 */
public class ChatHeadCloseLayout extends ChatHeadFrameLayout {

	private View view;

	public ChatHeadCloseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChatHeadCloseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatHeadCloseLayout(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		mTouchSlop=20;
		// 显示关闭按钮的区域触发拖拽的
		mTouchView = new View(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mTouchView.setLayoutParams(layoutParams);
		mTouchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onHeadClick(ChatHeadCloseLayout.this);
				}
			}
		});
		// This view goes in at index 0 and moves to 1 when the icon view is added at 0 below, so
		// the full-size view stays on top and takes the clicks.
		addView(mTouchView, 0);

		// 显示关闭按钮的区域
		view = View.inflate(context, R.layout.wx_chathead_close_layout, null);
		addView(view, 0);
	}
	
	/**
	 * Does nothing if init has not inflated the icon layout yet, or if that layout has no
	 * wx_chathead_close view.
	 */
	public void changeIcon(int resId){
		if(view != null){
			ImageView ivClose = (ImageView) view.findViewById(R.id.wx_chathead_close);
			if(ivClose != null){
				ivClose.setImageResource(resId);
			}
		}
	}
}
