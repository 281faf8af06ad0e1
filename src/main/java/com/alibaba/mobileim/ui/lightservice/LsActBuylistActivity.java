/*
 * Shows a paged list of registrations for one activity. The activity and artist ids come from the
 * intent. Page 1, with 10 items per page, is requested on create, and further pages are requested
 * as the list asks for more, as long as the last response reported more. Each response drives both
 * the base class's loading state and the list contents. Tapping an entry opens the customer screen
 * for its nick and logs a click.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingListView;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyList;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyList.BuyListResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActBuylistAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 活动的已报名列表
 *
 */
public class LsActBuylistActivity extends LsCommonLoadingActivity implements AdapterView.OnItemClickListener {
	public static final String ArtistId = "artistId";
	public static final String ActivityId = "activityId";
	/**
	 * Page size sent with every request.
	 */
	private static int PageSize = 10;

	private PagingListView mPagingListView;
	private LsActBuylistAdapter mLsActBuylistAdapter;
	private long activityId;
	private long artistId;
	private boolean mHasMore = true;
	/**
	 * 1-based number of the next page to request. It advances only when a response brings a
	 * non-empty page.
	 */
	private int mNextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stats page is created only outside debug builds.
		if(!IMChannel.DEBUG){
			this.setNeedTBS(true);
			this.createPage("QFW_Click_RegisterList");
		}
		setContentView(R.layout.ls_act_buylist_layout);
		ViewGroup mTitleBar = (ViewGroup) setLsHeadView(R.layout.ls_common_title, (int) getResources().getDimension(R.dimen.ls_title_bar_height));
		mTitleBar.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Intent mIntent = getIntent();
		// Both ids default to 0 when the extra is missing.
		activityId = mIntent.getLongExtra(ActivityId, 0);
		artistId = mIntent.getLongExtra(ArtistId, 0);
		mLsActBuylistAdapter = new LsActBuylistAdapter(this);
		initData();
	}

	/**
	 * Runs from onCreate while mNextPage is still 1, so it fetches the first page.
	 */
	private void initData() {
		// 获取已报名列表的第一页
		LsActRest.getBuyList(activityId, artistId, PageSize, mNextPage, mtopUICallback);
	}

	@Override
	protected void initLsViews() {
		mPagingListView = (PagingListView) findViewById(R.id.container);
		// The list starts out expecting more items, and onLoadMoreItems requests the next page
		// only while the last response said there were more.
		mPagingListView.setHasMoreItems(true);
		mPagingListView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				if(mHasMore){
					LsActRest.getBuyList(activityId,artistId, PageSize, mNextPage, mtopUICallback);
				}
			}
		});
		mPagingListView.setOnItemClickListener(this);
		mPagingListView.setAdapter(mLsActBuylistAdapter);
		setTitle("已报名");
		setBackListener();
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
		return null;
	}

	@Override
	protected String getEmptyTextActionString() {
		return null;
	}

	@Override
	protected View.OnClickListener getEmptyTextActionClickListener() {
		return null;
	}

	@Override
	protected void reFresh() {
		// Refresh restarts at page 1; mHasMore is left as the last response set it.
		mNextPage = 1 ;
		LsActRest.getBuyList(activityId,artistId, PageSize, mNextPage, mtopUICallback);
	}
	private OnAsyncMtopUICallback<BuyListResponse> mtopUICallback = new OnAsyncMtopUICallback<BuyListResponse>() {

		@Override
		public void onUpdateUI(BuyListResponse result) {
			if (result != null) {
				List<LsBuyList> mLslist = result.getmLsBuyList();
				mHasMore = result.isHasMore();
				
				if(mLslist!= null && mLslist.size() > 0){
					mNextPage ++ ;
					notifyLsLoadFinished(1);
				}else if(mNextPage == 1){
					notifyLsLoadFinished(2);
				}
				
				if(mPagingListView != null){
					mPagingListView.onFinishLoading(mHasMore, mLslist);
				}
			} else {
				if(mNextPage == 1){
					notifyLsLoadFinished(3);
				}
				if(mPagingListView != null){
					mPagingListView.onFinishLoading(mHasMore, null);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check skips positions outside the adapter's items.
		if(position >= 0 && position < mLsActBuylistAdapter.getCount()){
			Object obj = mLsActBuylistAdapter.getItem(position);
			if(obj instanceof  LsBuyList){
				LsBuyList mBuyList = (LsBuyList) obj;
				// Opens the customer screen for the entry's nick with the flag set to false, then
				// logs the click under this page's name.
				LsTransGate.gotoLsCustomerActivity(this,mBuyList.getNick(),false);
				TBS.Adv.ctrlClicked("QFW_Click_RegisterList", CT.Button,"QFW_Click_IndividualPeople");
			}
		}

	}

}
