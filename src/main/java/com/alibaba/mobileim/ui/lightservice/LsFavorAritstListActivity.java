/*
 * Shows the current user's followed artists as a paged list loaded through
 * LsBuyerRest.getArtistFavorList in pages of PAGE_SIZE. refreshData requests page 1; a non-null
 * value returned directly by that call is shown at once. Every asynchronous result goes to the
 * single LsGetArtistFavorLsitCallback, which sets the load state, updates the count in the title
 * and feeds the LsCustomListView. mCurrentPage is shared between that callback and the list's
 * load-more listener, and it decides which page is requested next.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsArtistFavorList;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artistfavorlist.Artistfavorlist;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class LsFavorAritstListActivity extends LsCommonLoadingActivity implements
		OnItemClickListener {
	public static final int PAGE_SIZE = 10;

	/**
	 * Next page to request: 1 before the first success, then incremented once for each non-empty
	 * page received.
	 */
	public int mCurrentPage = 1;

	public LsGetArtistFavorLsitCallback mCallback;
	private LsCustomListView mListView;
	private LsFavorArtistAdapter mAdapter;
	private Artistfavorlist mList;
	/**
	 * Total shown in the title; 0 until a result with a total is parsed.
	 */
	private int mTotalCount;
	private TextView mTitle;
	
	/**
	 * Used both as the statistics page name for clicks and as the page name passed to the adapter.
	 */
	private static final String TAG = "Page_QFW_MyFavISPList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_favor_artist_list);
		View view = setLsHeadView(R.layout.ls_common_title, (int)getResources().getDimension(R.dimen.title_bar_height));
		((TextView)view.findViewById(R.id.title_text)).setText(String.format(getResources().getString(R.string.favor_artists), mTotalCount));
		view.findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("Page_QFW_MyFavISPList_View");
		}

		mAdapter = new LsFavorArtistAdapter(this,
				R.layout.ls_user_littlecard_layout,TAG);
		// The callback must exist before refreshData, because the first request is given it.
		mCallback = new LsGetArtistFavorLsitCallback();
		refreshData();
	}

	private void initView() {
		setTitle();

		mListView = (LsCustomListView) this.findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(0);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setTransitionEffect(new SlideInEffect());
		mListView.setOnItemClickListener(this);

		mListView.setPagingableListener(new LsCustomListView.Pagingable() {
			public void onLoadMoreItems() {
				// Example: after page 1, mCurrentPage is 2 and 20 items are expected; an adapter
				// holding 10 makes this request page 2, while one holding 20 or more requests page
				// 3.
				int currentPageIndex = 0;
				// Reload the current page if the adapter holds fewer items than expected
				if (mAdapter != null
						&& mAdapter.getCount() < mCurrentPage * PAGE_SIZE) {
					currentPageIndex = mCurrentPage;
				} else {
					currentPageIndex = mCurrentPage + 1;
				}
				LsBuyerRest.getArtistFavorList(currentPageIndex, PAGE_SIZE,
						mCallback);
			}
		});
	}

	private void setTitle() {
		findViewById(R.id.title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		mTitle = (TextView) findViewById(R.id.title_text);
		if (mList != null) {
			// Integer.valueOf throws if the total is not numeric.
			mTotalCount = Integer.valueOf(mList.getTotalCount());
		}
		mTitle.setText(String.format(
				getResources().getString(R.string.favor_artists), mTotalCount));
	}

	private void refreshData() {
		// Resetting to 1 makes the callback treat the next empty result as an empty list, not as
		// the end of paging.
		mCurrentPage = 1;
		LsArtistFavorList items = LsBuyerRest.getArtistFavorList(mCurrentPage,
				PAGE_SIZE, mCallback);
		if (items != null) {
			mList = LsArtistFavorList.getArtistFavorList(items);
			if (mList != null) {
				mAdapter.setData(mList.getDataList());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public class LsGetArtistFavorLsitCallback implements
			OnAsyncMtopUICallback<LsArtistFavorList> {

		@Override
		public void onUpdateUI(LsArtistFavorList items) {
			// A null result shows the failure state (3). An empty first page shows the empty state
			// (2), and an empty later page ends paging, without advancing mCurrentPage.
			if (items == null) {
				notifyLsLoadFinished(3);
			} else {
				mList = LsArtistFavorList.getArtistFavorList(items);

				if (mList == null || mList.getDataList() == null
						|| mList.getDataList().size() <= 0) {
					if (mCurrentPage > 1) {
						mListView.onFinishLoading(false, null);
						return;
					}
					notifyLsLoadFinished(2);
					return;
				}

				notifyLsLoadFinished(1);
				// After the first page, mCurrentPage becomes 2, and the check below relies on
				// that.
				mCurrentPage++;

				mTotalCount = Integer.valueOf(mList.getTotalCount());

				mTitle.setText(String.format(getResources().getString(
						R.string.favor_artists), mTotalCount));

				// More pages are signalled only when the server says "true" and this page holds
				// fewer rows than the total; with a total of 25 and 10 rows, hasMore is true.
				boolean hasMore = false;
				if (mList.getHasMore().equals("true")
						&& mList.getDataList().size() < mTotalCount) {
					hasMore = true;
				}

				// The first page goes through onFinishAllLoading, while later pages go through
				// onFinishLoading.
				if (mCurrentPage == 2) {
					mListView.onFinishAllLoading(hasMore, mList.getDataList());
				} else {
					mListView.onFinishLoading(hasMore, mList.getDataList());
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the detail page for the signed-in account's light-service user id, not for the
		// tapped row.
		TBS.Adv.ctrlClicked(TAG, CT.Button, "QFW_Click_MyFollowDetail");
		LsTransGate.viewLsArtistDetail(this, "" + WangXinApi.getInstance()
				.getAccount().getLightServiceManager().getUserId());

	}

	@Override
	protected void initLsViews() {
		initView();
	}

	@Override
	protected SpannableString getFailTextString() {
		return null;
	}

	@Override
	protected boolean isShowRefreshButtonWhenFail() {
		return true;
	}

	@Override
	protected String getEmptyTextString() {
		return "您还没有关注任何行家哦~";
	}

	@Override
	protected String getEmptyTextActionString() {
		return null;
	}

	@Override
	protected OnClickListener getEmptyTextActionClickListener() {
		return null;
	}

	@Override
	protected void reFresh() {
		refreshData();
	}
}
