/*
 * Shows the drag-to-close target in its own window. addViewToWindowManager must run first: it
 * stores the target view, the background and the window params that every other method reads, and
 * it computes the shown and hidden positions. handleTouchEvent then drives each gesture.
 * ACTION_DOWN slides the target up from below the window and fades the background in. ACTION_MOVE
 * hit-tests the finger, enlarges the target on entry and reports to the listener. ACTION_UP slides
 * the target back down and fades the background out.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * “X”关闭按钮的容器View定义
 */
public class ChatHeadCloseTargetView extends FrameLayout {

	/**
	 * Top margin, in pixels, of the target when shown.
	 */
	public static final int HeightOffset = 30;
	/** 一些偏移值 */
	public static final int WidthOffset = 50;

	/** 在屏幕中央位置 */
	private Point mShowPoint = new Point(0, 0);
	/** 在屏幕外的位置 */
	private Point mHidePoint = new Point(0, 0);

	/**
	 * Whether the previous MOVE was inside the target, so the zoom runs only when the finger
	 * crosses the edge and not on every move.
	 */
	private boolean mLastIsContain = false;

	private View mCloseViewBg;
	private View mCloseTargetArea;
	private WindowManager.LayoutParams mParams;

	public ChatHeadCloseTargetView(Context context) {
		super(context);
	}

	public ChatHeadCloseTargetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatHeadCloseTargetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Jumps straight to the hidden position with no slide or fade.
	 */
	public void hideCloseTargetWithoutAnim() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCloseTargetArea.getLayoutParams();
		params.setMargins(mHidePoint.x, mHidePoint.y, 0, 0);
		mCloseViewBg.setVisibility(View.GONE);
		mCloseTargetArea.setLayoutParams(params);
	}

	public void showTarget() {
		// 先定位到底部(平滑形式)
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCloseTargetArea.getLayoutParams();
		params.setMargins(mHidePoint.x, mHidePoint.y, 0, 0);
		mCloseTargetArea.setLayoutParams(params);
		mCloseTargetArea.requestLayout();

		// MarginAnimation reads its start from the current top margin, which was just set to the
		// hidden y. The slide therefore always starts from below the window.
		MarginAnimation marginAnim = MarginAnimation.create(mCloseTargetArea, mShowPoint.y, mShowPoint.x);
		mCloseTargetArea.startAnimation(marginAnim);

		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(400);
		// The background is made visible before fading, so the fade is drawn.
		mCloseViewBg.setVisibility(View.VISIBLE);
		mCloseViewBg.startAnimation(alphaAnim);
	}

	public void hideTarget() {
		// The start is the current margin, so a hide during an unfinished show slides back from
		// wherever the target is.
		MarginAnimation marginAnim = MarginAnimation.create(mCloseTargetArea, mHidePoint.y, mHidePoint.x);
		mCloseTargetArea.startAnimation(marginAnim);

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(400);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The background is hidden only after the fade ends; hiding it at once would cut
				// the fade.
				mCloseViewBg.setVisibility(View.GONE);
			}
		});
		mCloseViewBg.startAnimation(alphaAnim);
	}

	public void addViewToWindowManager(Context context, WindowManager windowManager, WindowManager.LayoutParams params,
			View closeTargetArea, View closeViewBg, int closeAreaWidth, int closeAreaHeight) {
		// Precondition: every view and window argument must be non-null, or this throws before any
		// state changes.
		if (windowManager == null || params == null || closeTargetArea == null || closeViewBg == null) {
			throw new RuntimeException("params can not be null");
		}
		mCloseTargetArea = closeTargetArea;
		mCloseViewBg = closeViewBg;
		// Clearing first keeps repeated calls from adding the children twice, and a view already
		// in the window only takes the new params.
		removeAllViews();

		DisplayMetrics metrics = new DisplayMetrics();
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		// This centres the target horizontally: a width of 1080 and a closeAreaWidth of 200 give x
		// = 440.
		int x = (widthPixels - closeAreaWidth) / 2;

		mParams = params;
		if (getParent() == null) {
			windowManager.addView(this, mParams); // 把自己添加到WindowManager
		} else {
			windowManager.updateViewLayout(this, mParams);
		}

		// 显示在屏幕中央(注意是屏幕中央,而不是View的中央)
		mShowPoint = new Point(x, HeightOffset);
		// 隐藏在屏幕之外
		mHidePoint.set(x, mParams.height - 1);

		// 背景图
		mCloseViewBg = closeViewBg;
		addView(mCloseViewBg);
		mCloseViewBg.setVisibility(View.GONE);

		// 实际作为关闭按钮(x)的布局
		FrameLayout.LayoutParams closeTargetLayoutParams = new FrameLayout.LayoutParams(closeAreaWidth, closeAreaHeight);
		// With TOP|LEFT the margins count from the window's top-left corner. leftMargin stays 0
		// until a margin update applies x.
		closeTargetLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The hidden y is the window height minus 1, so the target starts on the window's last
		// pixel row, below the visible area.
		closeTargetLayoutParams.topMargin = mHidePoint.y;
		mCloseTargetArea.setLayoutParams(closeTargetLayoutParams);
		addView(mCloseTargetArea);
		mCloseTargetArea.requestLayout();
	}

	/**
	 * action is passed in apart from event, so the caller chooses which gesture phase applies.
	 */
	public void handleTouchEvent(CloseTargetListener closeTargetListener, MotionEvent event, int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showTarget();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCloseTargetArea != null) {
				// Raw coordinates are screen-based and match the rectangle built in
				// isMeetCloseArea.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				if (isMeetCloseArea(x, y)) {
					if (!mLastIsContain) {
						zoomInCloseArea();
					}
					mLastIsContain = true;
				} else {// 手指移出有效区域，背景图回到指定的缩放比例
					if (mLastIsContain) {
						zoomOutCloseArea();
					}
					mLastIsContain = false;
				}
				if (closeTargetListener != null) {
					// The listener is told on every MOVE, not only when the state changes.
					closeTargetListener.setIsInCloseArea(mLastIsContain);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			hideTarget();
			// This reset makes the first entry of the next gesture zoom again.
			mLastIsContain = false;
			break;
		default:
			break;
		}
	}

	/** 判断是否在删除区域内 */
	private boolean isMeetCloseArea(int x, int y) {
		if (mCloseTargetArea == null)
			return false;
		final Rect rect = new Rect();
		// 如果用getDrawingRect()返回的都是（left，top）都是0，其实是这里的坐标是一个窗体坐标系的
		mCloseTargetArea.getGlobalVisibleRect(rect);
		// Left and right come from the view's position in this layout. Top and bottom are shifted
		// by the window's y, so a visible top of 30 in a window at y 1500 becomes 1530 on screen.
		rect.left = mCloseTargetArea.getLeft();
		rect.right = mCloseTargetArea.getRight();
		rect.top = rect.top + mParams.y;
		rect.bottom = rect.bottom + mParams.y;
		return rect.contains(x, y);
	}

	private void zoomInCloseArea() {
		if (mCloseTargetArea != null) {
			// Scales from 1 to 1.5 about the target's centre over 500 ms. fillAfter keeps the
			// target enlarged until its animation is cleared.
			ScaleAnimation snapshotAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			snapshotAnimation.setDuration(500);
			// 动画执行完后是否停留在执行完的状态
			snapshotAnimation.setFillAfter(true);
			snapshotAnimation.setFillBefore(false);
			mCloseTargetArea.startAnimation(snapshotAnimation);
		}
	}

	private void zoomOutCloseArea() {
		if (mCloseTargetArea != null) {
			// Clearing drops the kept 1.5 scale, so the target snaps back to normal size.
			mCloseTargetArea.clearAnimation();
			mCloseViewBg.invalidate();
		}
	}

	/**
	 * Animates only the top margin, by rewriting the layout params on each frame; the left margin
	 * is fixed at the given x.
	 */
	private static class MarginAnimation extends Animation {
		// 开始时的高度
		protected int startTop;
		// 需要改变的距离
		protected int distance;
		// 最终高度
		protected int targetTop;
		protected View target;

		private int leftMargin;

		public MarginAnimation(View v, int top, int leftMargin) {
			this.target = v;
			this.targetTop = top;
			this.startTop = ((FrameLayout.LayoutParams) target.getLayoutParams()).topMargin;
			this.distance = targetTop - startTop;
			this.leftMargin = leftMargin;
		}

		public static final MarginAnimation create(View v, int top, int leftMargin) {
			MarginAnimation anim = new MarginAnimation(v, top, leftMargin);
			anim.setDuration(400);
			// The overshoot carries the margin past the target and then back, giving a bounce.
			anim.setInterpolator(new OvershootInterpolator(1.5f));// 回弹效果
			return anim;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// With start 800 and target 30, distance is -770, so interpolatedTime 0.5 gives 30 +
			// 385 = 415. At 1 it gives 30, and values above 1 during the overshoot go past 30.
			int top = (int) (targetTop - distance * (1 - interpolatedTime));
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getLayoutParams();
			lp.setMargins(leftMargin, top, 0, 0);
			target.setLayoutParams(lp);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}
	}

	/**
	 * Told on each move whether the finger is inside the close target.
	 */
	public interface CloseTargetListener {
		/**
		 * 是否在关闭区域内
		 */
		public void setIsInCloseArea(boolean isInCloseArea);
	}
}
