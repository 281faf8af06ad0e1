/*
 * Lets the user pick a shopping item to share from a topic or a circle. The ids arrive as intent
 * extras, the first page is fetched in onCreate, and further pages load when the grid comes to
 * rest on its last item. A search overlay has its own list, page counter and end flag, and runs
 * keyword queries through the same manager call; mSearchSerial marks which search is current so
 * that late responses are dropped. Tapping an item in either list opens ShareShoppingItemActivity
 * for a result, and a RESULT_OK reply closes this screen too. Callback results reach the views
 * only through runnables posted on mHandler.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.HeaderGridView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingItem;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.SearchShoppingItemAdapter;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.SelectShoppingItemAdapter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class SelectShoppingItemActivity extends BaseActivity implements
		OnClickListener, OnScrollListener, OnItemClickListener {
	/**
	 * Request code for ShareShoppingItemActivity; onActivityResult reacts only to this code.
	 */
	public static final int ShareShoppingItemRequestCode = 12345;

	/**
	 * Intent extra keys: the topic and subject ids are read as strings and parsed to long, while
	 * the uid is read as a long extra.
	 */
	public static final String TopicId = "TopicId";
	public static final String SubjectId = "SubjectId";
	public static final String UID = "uid";

	/**
	 * Number of items requested per page, for both the grid and the search list.
	 */
	private static final int pageSize = 10;

	private HeaderGridView mGridView;

	private View mEmptyView;
	private TextView mGridEmptyTv;

	private View mSearchLayout;

	private ListView mSearchItemsListView;
	private SearchShoppingItemAdapter mSearchShoppingItemAdapter;
	private EditText mSearchText;

	private SelectShoppingItemAdapter mAdapter;
	private View mHeadView;
	private View mSearchItemLayout;

	private TextView mSearchEmptyTv;
	private TextView mShareNumTv;

	private ShoppingCircleManager mShoppingCircleManager;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it posts to the
	 * main thread, where every view update from the callbacks runs.
	 */
	private Handler mHandler = new Handler();

	private List<ShoppingItem> mList = new ArrayList<ShoppingItem>();
	private List<ShoppingItem> mSearchList = new ArrayList<ShoppingItem>();
	/**
	 * Page numbers start at 1 and name the next page to request; each advances only when a page
	 * returns at least one item.
	 */
	private int mNextPage = 1;
	private int mCurrentSearchPage = 1;
	/**
	 * Stops the grid from sending overlapping page requests; it is set before each request and
	 * cleared by the result callback.
	 */
	private boolean isLoading;
	/**
	 * Set when a search page comes back as an empty, non-null list; it stops further search paging
	 * until a new search resets it.
	 */
	private boolean isSearchEnd = false;
	private boolean isSearchLoading;
	/**
	 * Incremented by each new search and by closing the overlay; a response whose captured serial
	 * no longer matches is ignored.
	 */
	private int mSearchSerial;

	private long mTopicId;
	private long mSubjectId;
	private long mUid;

	/**
	 * Last visible adapter index with the header positions removed; it is compared with the
	 * adapter's last index to detect the bottom of the grid.
	 */
	private int visibleLastIndex = 0;
	private int mSearchVisibleLastIndex = 0;

	private IWxCallback mGetShopItemInTopicResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// Expects the result as {Boolean, List<ShoppingItem>, Integer page}; an array of any
			// other length skips the update.
			if (result != null && result.length == 3) {
				((Boolean) result[0]).booleanValue();
				List<ShoppingItem> resultList = (List<ShoppingItem>) result[1];
				final int currentPage = (Integer) result[2];
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null or empty page leaves mNextPage unchanged, so the next bottom-idle
						// request asks for the same page again.
						if (resultList != null && resultList.size() > 0) {
							mList.addAll(resultList);
							mAdapter.notifyDataSetChanged();
							mNextPage = currentPage + 1;
						}

						// The empty view depends on the whole accumulated list, not on this page,
						// so an empty later page keeps the items already shown.
						if (mList.size() == 0) {
							showEmptyView();
						} else {
							// 重置状态
							mShareNumTv.setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);
						}
					}
				});

			}
			// Cleared in a runnable posted after the update, so no request can start before these
			// items reach the grid.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					isLoading = false;
				}
			});

			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null, IMChannel.getApplication());
			}
		}

		@Override
		public void onError(int code, String info) {
			// Cleared at once on the callback's thread, unlike onSuccess, which clears it in a
			// posted runnable.
			isLoading = false;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mList.size() == 0) {
						showEmptyView();
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
				}
			});

			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null, IMChannel.getApplication());
			}
		}

		@Override
		public void onProgress(int progress) {
		}
	};

	/**
	 * Handles search results in the same three-element layout; it is called only from
	 * newSearchCallback wrappers, which already run on the main thread.
	 */
	private IWxCallback mSearchCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 3) {
				((Boolean) result[0]).booleanValue();
				List<ShoppingItem> resultList = (List<ShoppingItem>) result[1];
				final int currentPage = (Integer) result[2];
				// The serial read here is compared again in the posted runnable, so the update is
				// dropped if a newer search or the closing of the overlay came between the two
				// posts.
				final int serial = mSearchSerial;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (serial != mSearchSerial) {
							return;
						}
						if (resultList != null && resultList.size() > 0) {
							mSearchList.addAll(resultList);
							mSearchShoppingItemAdapter.notifyDataSetChanged();
							// Advances only on a non-empty page; for example, page 1 with items
							// sets the next request to page 2.
							mCurrentSearchPage = currentPage + 1;
						} else if (resultList != null && resultList.size() == 0) {
							isSearchEnd = true;
						}

						// Shown only when nothing was found across all pages of this search, with
						// the key quoted in the message when it is non-empty.
						if (mSearchList.size() == 0) {
							String key = mSearchText.getText().toString();
							mSearchEmptyTv.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(key)) {
								mSearchEmptyTv
										.setText("没有找到有关\"" + key + "\"的商品");
							}
						}
					}
				});

			}

		}

		@Override
		public void onError(int code, String info) {
			final int serial = mSearchSerial;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (serial != mSearchSerial) {
						return;
					}
					if (mSearchList.size() == 0) {
						String key = mSearchText.getText().toString();
						mSearchEmptyTv.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(key)) {
							mSearchEmptyTv
									.setText("没有找到有关\"" + key + "\"的商品");
						}
					}
				}
			});

		}

		@Override
		public void onProgress(int progress) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking through TBS is turned on only outside debug builds, while the click events
		// below are logged either way.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("WangXin_AddGood_Step1");
		}
		setContentView(R.layout.shoppingcircle_select_shopping_item_layout);
		// Intent data must be read before initView, which picks the header text from mTopicId, and
		// before initData, which sends the ids.
		initIntentData();
		initView();
		initData();
	}

	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUid = intent.getLongExtra(UID, 0);
			String topidId = intent.getStringExtra(TopicId);
			String subjectID = intent.getStringExtra(SubjectId);
			// finish() does not end onCreate, so the views are still built and a first request is
			// still sent with ids of 0.
			if (TextUtils.isEmpty(topidId) && TextUtils.isEmpty(subjectID)) {
				finish();
			} else {
				if(!TextUtils.isEmpty(topidId)){
					// A non-numeric id leaves the field at 0 after the stack trace is printed.
					try {
						mTopicId = Long.parseLong(topidId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(!TextUtils.isEmpty(subjectID)){
					try {
						mSubjectId = Long.parseLong(subjectID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initView() {
		setTitle(R.string.select_shopping_item);
		setBackListener();
		mShoppingCircleManager = ShoppingCircleManager.getInstance();

		mGridView = (HeaderGridView) findViewById(R.id.shopping_items_gridView);
		mEmptyView = findViewById(R.id.empty_view);

		mSearchLayout = findViewById(R.id.search_items_layout);
		mSearchItemsListView = (ListView) findViewById(R.id.search_items_listview);
		mSearchText = (EditText) findViewById(R.id.search_key);
		((Button) findViewById(R.id.start_search)).setOnClickListener(this);

		mSearchShoppingItemAdapter = new SearchShoppingItemAdapter(this,
				mSearchList);
		mSearchItemsListView.setAdapter(mSearchShoppingItemAdapter);
		mSearchItemsListView.setOnItemClickListener(mSearchOnItemClickListener);
		mSearchItemsListView.setOnScrollListener(mSearchOnScrollListener);

		mSearchEmptyTv = (TextView) findViewById(R.id.search_empty_text);
		mGridEmptyTv = (TextView) findViewById(R.id.grid_empty_text);

		mHeadView = getLayoutInflater().inflate(
				R.layout.shoppingcircle_select_shopping_item_header, null);
		mSearchItemLayout = mHeadView.findViewById(R.id.search_item_layout);
		mSearchItemLayout.setOnClickListener(this);
		
		mShareNumTv = (TextView)mHeadView.findViewById(R.id.share_num_tv);
		// A non-zero topic id takes precedence, so the text names the topic; otherwise it names
		// the circle.
		if(mTopicId != 0){
			mShareNumTv.setText("该话题下可分享的商品 ");
		}else{
			mShareNumTv.setText("该圈子下可分享的商品");
		}

		// The header fills the grid's first positions, which is why the scroll and click indices
		// subtract the header count times the column count.
		mGridView.addHeaderView(mHeadView);
		mAdapter = new SelectShoppingItemAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
	}

	private void initData() {
		// Set before the request so that a scroll settling during the first load cannot start a
		// second one.
		isLoading = true;
		mShoppingCircleManager.getShopItemInTopic(mNextPage, pageSize, mUid,
				mTopicId, mSubjectId, null, mGetShopItemInTopicResult);
	}

	private void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
		if (mTopicId != 0) {
			mGridEmptyTv.setText("该话题下没有可分享的商品");
		} else {
			mGridEmptyTv.setText("该圈子下没有可分享的商品");
		}
		
		mShareNumTv.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter count excludes the header, so lastIndex is the index of the last item in
		// mList.
		int lastIndex = mAdapter.getCount() - 1;
		WxLog.d("test", "lastIndex:" + lastIndex);
		// Needs the grid to stop exactly on the last item; for example, with 10 items lastIndex is
		// 9, and loading waits until visibleLastIndex is 9.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoading) {
			isLoading = true;
			mShoppingCircleManager.getShopItemInTopic(mNextPage, pageSize, mUid,
					mTopicId, mSubjectId, null, mGetShopItemInTopicResult);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: one header, 2 columns, firstVisibleItem 0 and 8 visible positions give 8 - 2 -
		// 1 = 5, the sixth item.
		visibleLastIndex = firstVisibleItem + visibleItemCount
				- mGridView.getHeaderViewCount() * mGridView.getNumColumns()
				- 1;
		WxLog.d("test", "visibleLastIndex:" + visibleLastIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts a grid position to an mList index; a tap on the header gives a negative index
		// and is ignored.
		int index = position
				- mGridView.getHeaderViewCount() * mGridView.getNumColumns();
		if (index >= 0 && index < mList.size()) {
			ShoppingItem item = mList.get(index);
			Intent intent = new Intent(this, ShareShoppingItemActivity.class);
			intent.putExtra("ShareShoppingItem", item);
			startActivityForResult(intent, ShareShoppingItemRequestCode);
			TBS.Adv.ctrlClicked("WangXin_AddGood_Step1", CT.Button,
					"ListItem");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_item_layout:
			// 开始搜索
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchText.setText("");
			mSearchText.requestFocus();
			mAdapter.notifyDataSetChanged();
			showKeyBoard();
			// Hides any "not found" message left over from an earlier search.
			mSearchEmptyTv.setVisibility(View.GONE);
			TBS.Adv.ctrlClicked("WangXin_AddGood_Step1", CT.Button,
					"SearchBox");
			break;
		case R.id.cancel_search:
			// 取消搜索
			hideSearch();
			break;
		case R.id.start_search:
			//隐藏键盘
			hideKeyBoard();
			mSearchEmptyTv.setVisibility(View.GONE);
			mSearchEmptyTv.setText("");
			// 开始搜索
			String key = mSearchText.getText().toString();

			// 重置状态
			mCurrentSearchPage = 1;
			isSearchEnd = false;
			// Raising the serial before the request makes any response still pending from the
			// previous search fail its serial check.
			mSearchSerial++;
			isSearchLoading = false;
			mSearchList.clear();
			mSearchShoppingItemAdapter.notifyDataSetChanged();

			// An empty key sends nothing, which leaves an empty list with isSearchLoading false.
			if (!TextUtils.isEmpty(key)) {
				// newSearchCallback is called after the reset so that it captures the new serial
				// and marks the search as loading.
				mShoppingCircleManager.getShopItemInTopic(mCurrentSearchPage,
						pageSize, mUid, mTopicId, mSubjectId, key,
						newSearchCallback());
			}

			TBS.Adv.ctrlClicked("WangXin_AddGood_Step1", CT.Button,
					"SearchButton");
			break;
		}

	}

	private void showKeyBoard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	private void hideSearch() {
		// 重置状态
		mSearchSerial++;
		isSearchLoading = false;
		mSearchList.clear();
		mSearchShoppingItemAdapter.notifyDataSetChanged();
		mSearchLayout.setVisibility(View.GONE);
		mSearchItemLayout.setVisibility(View.VISIBLE);
		// 隐藏键盘
		hideKeyBoard();
	}

	/**
	 * Wraps mSearchCallback for one search request. Responses that arrive after a newer search
	 * or after the overlay was closed are dropped.
	 */
	private IWxCallback newSearchCallback() {
		// Captured once per request; both result paths check it before delegating.
		final int serial = mSearchSerial;
		isSearchLoading = true;
		return new IWxCallback() {

			@Override
			public void onSuccess(final Object... result) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (serial == mSearchSerial) {
							mSearchCallback.onSuccess(result);
							// finishSearchRequest posts its reset after mSearchCallback has posted
							// its update, so on the main-thread queue the loading flag clears only
							// after the results have been added.
							finishSearchRequest(serial);
						}
					}
				});
			}

			@Override
			public void onError(final int code, final String info) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (serial == mSearchSerial) {
							mSearchCallback.onError(code, info);
							finishSearchRequest(serial);
						}
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}
		};
	}

	private void finishSearchRequest(final int serial) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (serial == mSearchSerial) {
					isSearchLoading = false;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the search overlay first; only a second press leaves the activity.
		if (mSearchLayout != null && mSearchLayout.getVisibility() == View.VISIBLE) {
			hideSearch();
			mAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	private OnScrollListener mSearchOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastIndex = mSearchShoppingItemAdapter.getCount() - 1;
			WxLog.d("test", " mSearchlastIndex:" + lastIndex);

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// This list has no header, so the indices compare directly; for example, first 3
				// with 7 visible gives 9, which matches lastIndex 9 for 10 results, and page
				// mCurrentSearchPage is then requested.
				if (mSearchVisibleLastIndex == lastIndex) {
					if (!isSearchEnd && !isSearchLoading) {
						String key = mSearchText.getText().toString();
						if (!TextUtils.isEmpty(key)) {
							mShoppingCircleManager.getShopItemInTopic(
									mCurrentSearchPage, pageSize, mUid,
									mTopicId, mSubjectId, key, newSearchCallback());
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mSearchVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			WxLog.d("test", " mSearchVisibleLastIndex:"
					+ mSearchVisibleLastIndex);
		}
	};

	private OnItemClickListener mSearchOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The search list has no header, so position indexes mSearchList directly.
			if (position >= 0 && position < mSearchList.size()) {
				ShoppingItem item = mSearchList.get(position);
				if (item != null) {
					Intent intent = new Intent(SelectShoppingItemActivity.this,
							ShareShoppingItemActivity.class);
					intent.putExtra("ShareShoppingItem",
							item);
					startActivityForResult(intent,
							ShareShoppingItemRequestCode);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful share closes this picker as well, returning to the screen that opened it.
		if (requestCode == ShareShoppingItemRequestCode && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
