package com.alibaba.mobileim.fundamental.widget.clicktorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;

/**
 * A list with a loading row above and below it, kept out of sight until a refresh of that edge
 * is offered (EnabledClickToRefresh: the row's button) or runs (setRefreshingInternal). A click on
 * the button refreshes the edge and tells the listener; onRefreshComplete ends the refresh.
 * A subclass shows loading rows inside the list instead while the list holds more than those rows
 * (getShowViewWhileRefreshing).
 */
public abstract class ClickToRefreshAdapterViewBase<T extends AbsListView> extends LinearLayout
		implements ClickLoadingLayout.OnRefreshButtonClickListener {

	public interface OnRefreshListener {
		void onRefresh(Mode mode);
	}

	static final int STATE_RESET = 0;
	static final int STATE_CLICK = 1;
	static final int STATE_REFRESHING = 2;

	private static final int SCROLL_DURATION = 190;

	protected T mRefreshableView;
	private ClickLoadingLayout mHeaderLayout;
	private ClickLoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private Mode mCurrentMode;
	private int mState = STATE_RESET;
	private boolean mDisableScrollingWhileRefreshing = true;
	private OnRefreshListener mOnRefreshListener;

	public ClickToRefreshAdapterViewBase(Context context) {
		super(context);
		init(context, null, Mode.PULL_DOWN_TO_REFRESH);
	}

	public ClickToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, Mode.PULL_DOWN_TO_REFRESH);
	}

	public ClickToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context);
		init(context, null, mode);
	}

	private void init(Context context, AttributeSet attrs, Mode mode) {
		setOrientation(VERTICAL);
		mCurrentMode = mode == Mode.PULL_UP_TO_REFRESH ? mode : Mode.PULL_DOWN_TO_REFRESH;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickToRefresh);
		mHeaderLayout = new ClickLoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		mFooterLayout = new ClickLoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		a.recycle();
		mHeaderLayout.setOnRefreshButtonClickListener(this);
		mFooterLayout.setOnRefreshButtonClickListener(this);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeaderLayout.ToEnableClick();
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		mHeaderLayout.reset();
		setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract int getNumberInternalHeaderViews();

	protected abstract int getNumberInternalFooterViews();

	protected abstract boolean isHeaderGone();

	protected abstract boolean isFooterGone();

	/**
	 * The list's own header loading row has gone back to its first state.
	 */
	protected abstract void OnHeaderGone();

	protected abstract void OnFooterGone();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrollingWhileRefreshing = disable;
	}

	/**
	 * Whether the loading rows inside the list show a refresh: only while it holds more than them.
	 */
	public boolean getShowViewWhileRefreshing() {
		return mRefreshableView.getCount() > getNumberInternalHeaderViews() + getNumberInternalFooterViews();
	}

	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		if (mode.canPullDown()) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
		}
		if (mode.canPullUp()) {
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public final int getHeaderHeight() {
		return mHeaderHeight;
	}

	protected final ClickLoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final ClickLoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	protected final int getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	private ClickLoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooterLayout : mHeaderLayout;
	}

	private int edgeScroll() {
		return mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight;
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		if (getScrollY() != y) {
			ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(SCROLL_DURATION).start();
		}
	}

	/**
	 * Offers a refresh of the current edge: its row shows the button, scrolled into sight with
	 * doScroll.
	 */
	protected void EnabledClickToRefresh(boolean doScroll) {
		mState = STATE_CLICK;
		currentLayout().ToEnableClick();
		if (doScroll) {
			smoothScrollTo(edgeScroll());
		}
	}

	/**
	 * Offers a refresh of the current edge from the start.
	 */
	public void pullInitEnableClick() {
		mState = STATE_CLICK;
		currentLayout().ToEnableClick();
	}

	public void setRefreshingInternal(boolean doScroll) {
		mState = STATE_REFRESHING;
		currentLayout().refreshing();
		if (doScroll) {
			smoothScrollTo(edgeScroll());
		}
	}

	/**
	 * Hides the rows again and returns them to their first state.
	 */
	protected void resetHeader() {
		mState = STATE_RESET;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	@Override
	public void onRefreshButtonClick(Mode mode) {
		if (isRefreshing()) {
			return;
		}
		mCurrentMode = mode;
		setRefreshingInternal(true);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(mode);
		}
	}

	/**
	 * Ends a refresh of the current edge.
	 */
	public final void onRefreshComplete() {
		if (mCurrentMode == Mode.PULL_UP_TO_REFRESH && !isFooterGone()) {
			OnFooterGone();
		} else if (mCurrentMode != Mode.PULL_UP_TO_REFRESH && !isHeaderGone()) {
			OnHeaderGone();
		} else {
			resetHeader();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isRefreshing() && mDisableScrollingWhileRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isRefreshing() && mDisableScrollingWhileRefreshing;
	}
}
