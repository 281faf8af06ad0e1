/*
 * Shows a paged list of fans for the artist id passed in the intent, fetched in pages of PAGE_SIZE
 * through LsActPresenter.queryFansListOfServant. onCreate reads the extras, names a statistics
 * page outside debug builds, builds the header and the adapter, then initData requests page 1.
 * That callback reports the load state to the base class through notifyLsLoadFinished: 1 when
 * loaded, 2 when empty, 3 on error. initLsViews wires the pull-up list to onPullUpToRefresh, which
 * requests further pages. Both callbacks share currentPage, mHasMore and mArtistFans, and reFresh
 * restarts from page 1.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.OnRefreshListener2;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.ArtistFans;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.DataList;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsFansAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class LsFansActivity extends LsCommonLoadingActivity implements
		OnItemClickListener, OnRefreshListener2 {
	/**
	 * Intent extra keys: the artist id (a long, 0 when absent) and whether the list belongs to the
	 * viewing user.
	 */
	public static final String ArtistId = "ArtistId";
	public static final String IsSelf = "isSelf";
	private long mArtistId;
	private ListView mListview;
	private PullToRefreshListView mPullToRefreshListView;
	private LsFansAdapter mAdapter;

	public static final long PAGE_SIZE = 10;// 每页大小
	/**
	 * Count of pages loaded so far; 0 until the first successful load.
	 */
	private long currentPage = 0;
	/**
	 * When false, a pull-up completes at once without sending a request.
	 */
	private boolean mHasMore = true;
	private ArtistFans mArtistFans;
	private TextView titleBack, titleText, titleButton;

	/**
	 * Statistics page name; it stays null in debug builds because it is only set inside the
	 * non-debug branch.
	 */
	private String mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		mArtistId = i.getLongExtra(ArtistId, 0);
		boolean self = i.getBooleanExtra(IsSelf, false);
		// isSelf only chooses which statistics page name is registered.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			if (self)
				mPage = "Page_QFW_MyFansList";
			else mPage="Page_QFW_FansList";
			createPage(mPage);
		}

		setContentView(R.layout.ls_activity_fans);

		// The title starts as the fans string formatted with 0 until a count arrives.
		setLoadingActivityTitle(setLsHeadView(R.layout.ls_common_title,
				(int) getResources().getDimension(R.dimen.title_bar_height)));

		// The adapter must exist before initData, because the load callback fills it.
		mAdapter = new LsFansAdapter(this);

		initData();
	}

	private void setLoadingActivityTitle(View titleView) {
		((TextView) titleView.findViewById(R.id.title_back)).setText("");
		titleView.findViewById(R.id.title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		((TextView) titleView.findViewById(R.id.title_text))
				.setText(String.format(getResources().getString(R.string.fans), 0));

		((TextView) titleView.findViewById(R.id.title_button)).setText("");
	}

	private void initData() {
		// Resetting to 0 makes the request below ask for page currentPage + 1 = 1.
		currentPage = 0;

		LsActPresenter.getInstance().queryFansListOfServant(this,
				currentPage + 1, PAGE_SIZE, mArtistId, new IWxCallback() {

					@Override
					public void onSuccess(Object... objects) {

						// A missing or multi-value result is ignored, and the load state is left
						// unchanged.
						if (objects == null || objects.length != 1) {
							return;
						}

						// The page counter is set to 1 in both branches below, including the empty
						// one.
						currentPage = 1;
						mArtistFans = (ArtistFans) objects[0];

						// Boolean.parseBoolean yields true only for "true" (any case); null or any
						// other text ends paging.
						mHasMore = Boolean.parseBoolean(mArtistFans
								.getHasMore());

						// The list is shown only when the total is positive and the page is
						// non-empty; a total of "5" with an empty list still gives the empty
						// state. Long.valueOf throws on a non-numeric total.
						if (mArtistFans.getTotalCount() != null && Long.valueOf(mArtistFans.getTotalCount())>0 &&  mArtistFans.getDataList() != null && mArtistFans.getDataList().size()>0) {
							mAdapter.setList(mArtistFans.getDataList());
							mAdapter.notifyDataSetChanged();

							notifyLsLoadFinished(1);
							setTitleNum(Long.valueOf(mArtistFans.getTotalCount()));
						} else {
							notifyLsLoadFinished(2);
						 }

					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
						notifyLsLoadFinished(3);
					}
				});
	}

	private void initTitle() {
		titleBack.setText("");
		setBackListener();

		setTitleNum(0L);

		titleButton.setText("");
	}

	/**
	 * Formats R.string.fans with the given count and puts it in the title view.
	 */
	private void setTitleNum(Long count) {
		String text = String.format(getResources().getString(R.string.fans), count);

		if (text != null)
			titleText.setText(text);
		else
			titleText.setText("粉丝（0）");
	}

	/**
	 * Looks up the header and list views from the inflated layout; titleText must be set here
	 * before setTitleNum can run.
	 */
	protected void initLsViews() {
		titleBack = ((TextView) findViewById(R.id.title_back));
		titleText = ((TextView) findViewById(R.id.title_text));
		titleButton = ((TextView) findViewById(R.id.title_button));

		initTitle();

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
		// Only pulling up is enabled, so pulling down never loads.
		mPullToRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);

		mPullToRefreshListView.setOnRefreshListener(this);

		mListview = mPullToRefreshListView.getRefreshableView();
		mListview.setCacheColorHint(0);
		mListview.setVerticalFadingEdgeEnabled(false);

		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(LsFansActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// ListView positions count header views, so they are subtracted to index the adapter: with
		// one header, position 3 is item 2.
		int headerCount = mListview.getHeaderViewsCount();
		arg2 -= headerCount;

		// Taps outside the adapter's range, such as on a header or footer, are ignored.
		if (arg2 >= 0 && arg2 < mAdapter.getCount()) {
			Object object = mAdapter.getItem(arg2);
			if (object instanceof DataList) {
				DataList IMServant = (DataList) object;

				LsTransGate.gotoLsCustomerActivity(this, IMServant.getNick(),
						false);

				TBS.Adv.ctrlClicked(mPage, CT.Button, "QFW_Click_IndividualFan");
			}
		}
	}

	@Override
	public void onPullDownToRefresh() {

	}

	@Override
	public void onPullUpToRefresh() {
		if (!mHasMore) {
			mPullToRefreshListView.onRefreshComplete(false, false);
			return;
		}

		long currentPageIndex = 0;

		// If the adapter holds fewer items than the loaded pages should give, reload the current page
		if (mAdapter != null && mAdapter.getCount() < currentPage * PAGE_SIZE) {
			// Example: with currentPage 2, 20 items are expected; if the adapter holds 15, page 2
			// is asked for again, otherwise page 3.
			currentPageIndex = currentPage;
		} else {
			currentPageIndex = currentPage + 1;
		}

		LsActPresenter.getInstance().queryFansListOfServant(this,
				currentPageIndex, PAGE_SIZE, mArtistId, new IWxCallback() {

					@Override
					public void onSuccess(Object... objects) {

						if (objects == null || objects.length != 1) {
							return;
						}

						// The counter advances on every successful response, including one that
						// re-requested the current page.
						currentPage += 1;
						mArtistFans = (ArtistFans) objects[0];

						mHasMore = Boolean.parseBoolean(mArtistFans
								.getHasMore());

						// The adapter receives only this response's page list.
						mAdapter.setList(mArtistFans.getDataList());
						mAdapter.notifyDataSetChanged();

						// The title is updated only when the response carries a total.
						if (mArtistFans.getTotalCount() != null)
							setTitleNum(Long.valueOf(mArtistFans.getTotalCount()));

						mPullToRefreshListView.onRefreshComplete(false, true);

					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
						// On error, currentPage and mHasMore are unchanged, so the next pull asks
						// for the same page index.
						mPullToRefreshListView.onRefreshComplete(
								false, false);
					}
				});

	}

	@Override
	protected SpannableString getFailTextString() {
		return null;
	}

	@Override
	protected boolean isShowRefreshButtonWhenFail() {
		// Shows a refresh button on failure, which leads to reFresh.
		return true;
	}

	@Override
	protected String getEmptyTextString() {
		return "您还没有任何粉丝哦~";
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
		initData();
	}

}
