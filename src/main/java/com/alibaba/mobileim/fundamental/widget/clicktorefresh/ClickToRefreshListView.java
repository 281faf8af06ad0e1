/*
 * A ListView-based click-to-refresh widget that adds its own loading rows inside the list, so
 * progress or a refresh button can appear in place of the base class's header or footer layout.
 * createRefreshableView builds the internal list and two ClickLoadingLayout rows, both starting
 * GONE. When getShowViewWhileRefreshing() is true and an adapter is set, the reset, click-enable
 * and refreshing methods pick a side from the current mode: PULL_UP_TO_REFRESH uses the footer,
 * every other mode the header. They then hide the base layout, show the matching loading row and
 * jump the list to its last or first position; otherwise they defer entirely to the base class.
 */
package com.alibaba.mobileim.fundamental.widget.clicktorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;

public class ClickToRefreshListView extends ClickToRefreshAdapterViewBase {
	 private ClickLoadingLayout mHeaderLoadingView;
	 FrameLayout mLvFooterLoadingFrame;  
	 private ClickLoadingLayout mFooterLoadingView;
	/**
	 * Every constructor turns off the base-class scroll lock, so the list stays scrollable while a
	 * refresh is shown.
	 */
	public ClickToRefreshListView(Context context) {
		super(context);
		this.setDisableScrollingWhileRefreshing(false);
	}

	public ClickToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDisableScrollingWhileRefreshing(false);
	}

	public ClickToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		this.setDisableScrollingWhileRefreshing(false);
	}
	
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because createRefreshableView always returns an InternalListView.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}
	
	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		super.setRefreshingLabel(refreshingLabel,mode);

		// The label reaches the header row only for modes that can pull down and the footer row
		// only for modes that can pull up; the null checks skip rows that createRefreshableView
		// has not built yet.
		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(this, context, attrs);
		// One TypedArray feeds both loading layouts, so it must stay unrecycled until the footer
		// layout is built below.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickToRefresh);
		//···············header····················
		FrameLayout llHeaderLoadingFrame = new FrameLayout(context);
		 mHeaderLoadingView = new ClickLoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, typedArray);
		llHeaderLoadingFrame.addView(mHeaderLoadingView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeaderLoadingView.setVisibility(View.GONE);//注意，headview从一开始就是gone的状态，并不是visible
		mHeaderLoadingView.setOnRefreshButtonClickListener(this);
		// The frame stays in the list as a non-selectable header while only the inner loading view
		// toggles, so setting that view to GONE collapses the row.
		lv.addHeaderView(llHeaderLoadingFrame, null, false);
		//···············footerview···················
		 mLvFooterLoadingFrame = new FrameLayout(context);
		 mFooterLoadingView = new ClickLoadingLayout(context, Mode.PULL_UP_TO_REFRESH,typedArray);
		 mLvFooterLoadingFrame.addView(mFooterLoadingView, ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterLoadingView.setOnRefreshButtonClickListener(this);
		typedArray.recycle();
		lv.setId(R.id.PullToRefreshListViewID);
		return lv;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		// One internal footer once the loading view exists, zero before createRefreshableView
		// runs.
		return   null != mFooterLoadingView ? 1 : 0;
	}

	@Override
	protected int getNumberInternalHeaderViews() {
		return  null != mHeaderLoadingView ? 1 : 0;
	}
	
	@Override
	protected void resetHeader() {
		ListAdapter adapter = ((ListView) mRefreshableView).getAdapter();
		if (!this.getShowViewWhileRefreshing() || null == adapter) {
			super.resetHeader();
			return;
		}
		// Pull-down negates the height, so a header height of 120 scrolls to -120, keeping the
		// base header in view at the top.
		int height = getHeaderHeight();

		boolean reSetScrollView = false;
		boolean selection = false; 
		
		int selectionPosition = 0;
		ClickLoadingLayout reLayout = getHeaderLayout();
		ClickLoadingLayout loading = mHeaderLoadingView;
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			reLayout = getFooterLayout();
			loading = mFooterLoadingView;
			// The count includes header rows, so 10 adapter items plus the one loading header give
			// position 10.
			selectionPosition = ((ListView) mRefreshableView).getCount() - 1;
			reSetScrollView = ((ListView) mRefreshableView).getLastVisiblePosition() == selectionPosition;
			break;
		default:
			height = -height;
			selection = ((ListView) mRefreshableView).getFirstVisiblePosition() == 0;
			reSetScrollView = selection;
			break;
		}
		
		reLayout.setVisibility(View.VISIBLE);
		// The list is repositioned only if the edge row is already on screen and getState() is not
		// 3, so a user reading mid-list is not moved.
		if (reSetScrollView && getState() != 3) {
			((ListView) mRefreshableView).setSelection(selectionPosition);
			setHeaderScroll(height);
		}

		loading.setVisibility(View.GONE);		
		super.resetHeader();
	}
	
	@Override
	protected void EnabledClickToRefresh(boolean doScroll) {
		ListAdapter adapter = ((ListView) mRefreshableView).getAdapter();
		if (!this.getShowViewWhileRefreshing() || null == adapter) {
			super.EnabledClickToRefresh(doScroll);
			return;
		}
		// The base class is told not to scroll; this method does its own scrolling against the
		// list row instead.
		super.EnabledClickToRefresh(false);

		int selectionPosition = 0;
		ClickLoadingLayout reLayout = getHeaderLayout();
		ClickLoadingLayout loading = mHeaderLoadingView;
		// For pull-down with scrollY -120 and header height 120, yScroll is 0; pull-up subtracts
		// instead, so scrollY 120 also gives 0.
		int yScroll = getScrollY() + getHeaderHeight();
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			reLayout = getFooterLayout();
			loading = mFooterLoadingView;
			selectionPosition = ((ListView) mRefreshableView).getCount() - 1;
			yScroll = getScrollY() - getHeaderHeight();
			break;
		default:
			break;
		}
		
		if (doScroll) {
			//we need to scroll the Imageview/textview to make sure the layout is correct
			setHeaderScroll(yScroll);
		}
		
		// INVISIBLE, not GONE, keeps the base layout's space while the in-list row takes over.
		reLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
		
		loading.ToEnableClick();
		
		if (doScroll) {
			//Scroll the listview to make sure the position is correct
			((ListView) mRefreshableView).setSelection(selectionPosition);
			smoothScrollTo(0);
		}
	}

	@Override
	public void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = ((ListView) mRefreshableView).getAdapter();
		if (!this.getShowViewWhileRefreshing() || null == adapter) {
			super.setRefreshingInternal(doScroll);
			return;
		}
		// Mirrors EnabledClickToRefresh except that the loading row enters its refreshing state
		// instead of showing the click button.
		super.setRefreshingInternal(false);

		int selectionPosition = 0;
		ClickLoadingLayout reLayout = getHeaderLayout();
		ClickLoadingLayout loading = mHeaderLoadingView;
		int yScroll = getScrollY() + getHeaderHeight();
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			reLayout = getFooterLayout();
			loading = mFooterLoadingView;
			selectionPosition = ((ListView) mRefreshableView).getCount() - 1;
			yScroll = getScrollY() - getHeaderHeight();
			break;
		default:
			break;
		}
		
		if (doScroll) {
			//we need to scroll the Imageview/textview to make sure the layout is correct
			setHeaderScroll(yScroll);
		}
		
		reLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
		
		loading.refreshing();
		
		if (doScroll) {
			//Scroll the listview to make sure the position is correct
			((ListView) mRefreshableView).setSelection(selectionPosition);
			smoothScrollTo(0);
		}
	}
	
	//refresh的时候处理各种view的显示与否

	@Override
	protected void OnHeaderGone() {
		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setVisibility(View.GONE);
			mHeaderLoadingView.reset();
			getHeaderLayout().setVisibility(View.VISIBLE);
			// Calls the base resetHeader directly, bypassing this class's override and its list
			// repositioning.
			super.resetHeader();
		}
	}
	
	@Override
	protected void OnFooterGone() {
		if (null != mFooterLoadingView) {
			mFooterLoadingView.setVisibility(View.GONE);
			mFooterLoadingView.reset();
			getFooterLayout().setVisibility(View.VISIBLE);
			super.resetHeader();
		}
	}

	@Override
	protected boolean isFooterGone() {
		// INVISIBLE also counts as gone; requires createRefreshableView to have run, since the
		// loading view is not null-checked.
		return  mFooterLoadingView.getVisibility() == View.GONE || mFooterLoadingView.getVisibility() == View.INVISIBLE;
	}
	@Override
	protected boolean isHeaderGone() {
		return  mHeaderLoadingView.getVisibility() == View.GONE || mHeaderLoadingView.getVisibility() == View.INVISIBLE;
	}
	@Override
	public void pullInitEnableClick() {
		ClickLoadingLayout reLayout = getHeaderLayout();
		ClickLoadingLayout loading = mHeaderLoadingView;
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			reLayout = getFooterLayout();
			loading = mFooterLoadingView;
			break;
		default:			
			reLayout = getHeaderLayout();
			loading = mHeaderLoadingView;
			break;
		}
		// Same header/footer swap as the refresh path, but with no scrolling.
		reLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
		loading.ToEnableClick();		
		
		super.pullInitEnableClick();
	}
}
