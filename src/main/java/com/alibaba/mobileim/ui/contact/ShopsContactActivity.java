/*
 * Shows the account's collected shops in a pull-to-refresh list, starting from the contact
 * manager's cached list and asking the server for more page by page. onCreate stops before any
 * view is built when there is no account; otherwise init builds the adapter from the cached list,
 * initView wires the list, header and refresh listener, and showShopTab decides whether to reload.
 * Every query reports to the shared mQueryColShopResult callback, which posts to mHandler,
 * re-reads the manager's list, moves currentShopPage on and updates the empty hint. The
 * "ShopListVIPHidden" preference picks which of the two query methods is called. Long-pressing a
 * shop with relation 2 offers dropping attention, which runs on a pool thread and then removes the
 * shop locally.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.ContactsStoreAdapter;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.List;

/**
 * 店铺tab主界面
 *
 */
public class ShopsContactActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private TextView titleBack;
	private TextView titleButton;
	private TextView titleText;
	private DummyHeadListView mListView;
	private PullToRefreshDummyHeadListView mPullToRefreshListView;
	private View mHeadView;
	private View mTitleLayout;
	private View mEmptyImage;
	private TextView mEmptyText;
	/**
	 * Created along with the activity, so it posts onto the UI thread; the query callback and the
	 * attention worker use it before touching views or the list.
	 */
	private Handler mHandler = new Handler();
	private ContactsStoreAdapter mContactsStoreAdapter;
	private IContactManager mContactManager;
	/**
	 * Stays null when the contact manager is null; it is replaced by the manager's list after each
	 * successful query and changed in place when attention is dropped.
	 */
	private List<ColShop> mColShoplist;
	private IWangXinAccount mAccount;
	private UserContext userContext;

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is still null here when onCreate returned early for lack of an account.
		if (mContactsStoreAdapter != null) {
			mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {// 空的帐号停止创建
			return;
		}
		// Only passed on to the search screen in handleSearchLayoutClick.
		userContext = (UserContext) this.getIntent().getParcelableExtra(
				"user_context");
		setContentView(R.layout.activity_shops_contact);
		init();
		initView();
	}

	private void init() {
		mContactManager = mAccount.getContactManager();
		if (mContactManager != null) {
			mColShoplist = mContactManager.getColStoreList();
		}
		// Built even when the list is null; the query callback later supplies data through
		// setDataSet.
		mContactsStoreAdapter = new ContactsStoreAdapter(ShopsContactActivity.this, mColShoplist);
		float density = getResources().getDisplayMetrics().density;
	}

	private void initView() {
		allFindViewById();
		initTitle();
		// Pull-down only at first; onScroll switches to BOTH while the title bar is on screen,
		// which is what makes the pull-up page load reachable.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView
				.setPullLabel(getResources().getString(
						R.string.pull_to_refresh_wxcontacts_pull_label));
		mPullToRefreshListView
				.setRefreshingLabel(getResources().getString(
						R.string.pull_to_refresh_wxcontacts_refreshing_label));
		mPullToRefreshListView
				.setReleaseLabel(getResources().getString(
						R.string.pull_to_refresh_wxcontacts_release_label));
		mPullToRefreshListView.resetHeadLayout();
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
        // setOverScrollMode only exists from API level 9, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mHeadView.findViewById(R.id.last_line).setVisibility(View.VISIBLE);
		// Clicks on the header reach onClick, which acts only on the title_back and search_layout
		// ids.
		mHeadView.setOnClickListener(this);
		// Added before showShopTab sets the adapter. Item positions then count the header, so the
		// click handlers subtract getHeaderViewsCount.
		mListView.addHeaderView(mHeadView);
		mListView.setOnScrollListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						// Without a manager nothing can be queried, so the refresh is ended at
						// once as a failure.
						if (mContactManager == null) {
							mPullToRefreshListView.onRefreshComplete(false, false);
							return;
						}
						if (!WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
							if (!mAccount
									.getInternalConfig()
									.getCommonBooleanPrefs(
											ShopsContactActivity.this,
											"ShopListVIPHidden")) {
								// Pull-down always restarts at page 1; the callback raises the
								// page only when the server returns a single true.
								currentShopPage = 1;
								mContactManager.queryColWithRelationShopList(
										currentShopPage, QUERY_SHOP_PAGE_SIZE,
										mQueryColShopResult);
							} else {
								currentShopPage = 1;
								mContactManager.queryColShopList(
										currentShopPage, QUERY_SHOP_PAGE_SIZE,
										mQueryColShopResult);
							}
						} else {
							mPullToRefreshListView
									.onRefreshComplete(false, false);
							NotificationUtils
									.showToast(R.string.net_null,
											ShopsContactActivity.this);
						}
					}

					@Override
					public void onPullUpToRefresh() {
						if (!WangXinApi.getInstance().getNetWorkState()
								.isNetWorkNull()) {
							if (!mAccount
									.getInternalConfig()
									.getCommonBooleanPrefs(
											ShopsContactActivity.this,
											"ShopListVIPHidden")) {
								mContactManager.queryColWithRelationShopList(
										currentShopPage, QUERY_SHOP_PAGE_SIZE,
										mQueryColShopResult);
							} else {
								mContactManager.queryColShopList(
										currentShopPage, QUERY_SHOP_PAGE_SIZE,
										mQueryColShopResult);
							}
						} else {
							mPullToRefreshListView
									.onRefreshComplete(false, false);
							NotificationUtils
									.showToast(R.string.net_null,
											ShopsContactActivity.this);
						}
					}

				});

		showShopTab();
	}

	private void initTitle() {
		titleButton.setVisibility(View.GONE);
		titleBack.setOnClickListener(this);
		titleText.setText("店铺");
	}
	
	private void allFindViewById() {
		mPullToRefreshListView = (PullToRefreshDummyHeadListView) findViewById(R.id.listview);
		mHeadView = getLayoutInflater().inflate(
				R.layout.friends_contact_header_layout, null);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleButton = (TextView) findViewById(R.id.title_button);
		titleText = (TextView) findViewById(R.id.title_text);
		mTitleLayout = findViewById(R.id.title);
		mEmptyImage = findViewById(R.id.empty_image);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
	}

	/**
	 * 展示店铺列表
	 */
	private void showShopTab() {
		mListView.setAdapter(mContactsStoreAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// Defaults to 0 when no time is stored, so the age check below always passes and the first
		// visit reloads.
		long lasttime = PrefsTools.getLongPrefs(
				IMChannel.getApplication(),
				"QueryColShopListTime", 0);

		// Example: one day is 1000*60*60*24 = 86,400,000 ms; a query stored 25 hours ago gives
		// 90,000,000 ms, so the list is reloaded.
		long curtime = System.currentTimeMillis();
		// reload when nothing is cached or the last query is older than one day
		if (mColShoplist == null
				|| mColShoplist.size() == 0
				|| ((curtime - lasttime) > 1000 * 60 * 60 * 24)) {
			// mAccount is always set once onCreate gets this far; the manager may still be null,
			// in which case nothing is loaded.
			if (mAccount != null && mContactManager != null) {
				if (!mAccount.getInternalConfig().getCommonBooleanPrefs(
						ShopsContactActivity.this,
						"ShopListVIPHidden")) {
					currentShopPage = 1;
					mContactManager.queryColWithRelationShopList(
							currentShopPage, QUERY_SHOP_PAGE_SIZE,
							mQueryColShopResult);
				} else {
					currentShopPage = 1;
					mContactManager.queryColShopList(currentShopPage,
							QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
				}
			}
		}
	}
	
	/**
	 * 1-based page for the next request; every first-page query resets it to 1.
	 */
	private int currentShopPage = 1;
	public static final int QUERY_SHOP_PAGE_SIZE = 20;


	/**
	 * Shared by the initial load, pull-down and pull-up. Both outcomes are posted to mHandler so
	 * the list, adapter and views only change on the UI thread.
	 */
	private IWxCallback mQueryColShopResult = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The page moves on only when there is exactly one result and it is Boolean
					// true; for example page 1 returning {true} makes the next pull-up ask for
					// page 2.
					if (result != null && result.length == 1
							&& (Boolean) result[0]) {
						currentShopPage++;
					}
					// Takes the list from the manager rather than from the callback's results, so
					// the adapter always shows the manager's current list.
					mColShoplist = mContactManager.getColStoreList();
					mContactsStoreAdapter.setDataSet(mColShoplist);
					mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
					// The second argument is true here and false on error or when the network is
					// missing.
					mPullToRefreshListView.onRefreshComplete(false, true);
					checkShopEmpty();
				}
			});
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int errorCode, String errMsg) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// On error the page number and list stay unchanged; only the refresh is
					// stopped and the empty hint rechecked.
					mPullToRefreshListView.onRefreshComplete(false, false);
					checkShopEmpty();
				}
			});
		}

	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_back) {
			finish();
		} else if (viewId == R.id.search_layout) {
			handleSearchLayoutClick();
		}
	}

	/**
	 * 处理搜索框的点击事件
	 */
	private void handleSearchLayoutClick() {
		Intent intent = new Intent(this, WxFTSSearchActivity.class);
		intent.putExtra("user_context", userContext);
		intent.putExtra(
				"from",
				"Page_WangXin_FTS_Search_From_Contact");
		intent.putExtra("taskIdTag", 8);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mListView) {
			// With one header, position 1 maps to shop index 0, and tapping the header gives -1,
			// which the range check skips.
			final int relativePosition = position - mListView.getHeaderViewsCount();
			if (relativePosition >= 0 && relativePosition < mColShoplist.size()) {
				Intent i = new Intent(this, FriendProfileActivity.class);
				String ownerNick = this.mColShoplist.get(relativePosition).getOwnernick();
				// The profile screen gets the owner nick run through
				// AccountUtils.addCnhHupanPrefix as userId, plus the shop id and the plain nick.
				i.putExtra("userId", AccountUtils.addCnhHupanPrefix(ownerNick));
				i.putExtra("extra_shop_id", this.mColShoplist.get(relativePosition).getId());
				i.putExtra("extra_owner_name", ownerNick);
				startActivity(i);
			}
		}
	}

	/**
	 * A null list leaves the empty views as they are; an empty list shows the hint and image, and
	 * a non-empty one hides both.
	 */
	private void checkShopEmpty() {
		if (mColShoplist != null) {
			if (mColShoplist.size() == 0) {
				mEmptyText.setText(getResources().getString(
						R.string.shop_empty_hint));
				mEmptyImage.setVisibility(View.VISIBLE);
				mEmptyText.setVisibility(View.VISIBLE);
			} else {
				mEmptyImage.setVisibility(View.GONE);
				mEmptyText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent == mListView) {
			final int relativePosition = position - mListView.getHeaderViewsCount();
			// Returning false for the header leaves the long press unconsumed.
			if (relativePosition < 0) {
				return false;
			} else if (relativePosition < mColShoplist.size() && relativePosition >= 0) {
				final ColShop shop = mColShoplist.get(relativePosition);
				// Only shops whose relation equals 2 get the menu; any other shop falls through to
				// the final return false.
				if (shop.getRelation() == 2) {
					String[] listItems = new String[] { getResources()
							.getString(R.string.giveup_attention) };
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(
							this);
					builder.setTitle(shop.getShowName());
					builder.setItems(listItems,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The attention call is made from a pool thread, not the UI
									// thread.
									WXThreadPoolMgr.getInstance()
											.execute(new Runnable() {

												@Override
												public void run() {
													final long ownerId = shop
															.getOwnerId();
													mContactManager
															.operateShopAttention(
																	ownerId,
																	true,
																	new IWxCallback() {

																		@Override
																		public void onSuccess(
																				Object... results) {
																			// On success the stored row whose numId is this
																			// shop's id is deleted for the current account, then
																			// the same shop object is removed from the list on
																			// the UI thread.
																			DataBaseUtils
																					.deleteValue(
																							ShopsContactActivity.this,
																							ContactsConstract.ContactsStore.CONTENT_URI,
																							mAccount.getWXContext().getID(),
																							"numId = ?",
																							new String[] { String.valueOf(shop.getId()) });
																			mHandler.post(new Runnable() {

																				@Override
																				public void run() {
																					mColShoplist.remove(shop);
																					mContactsStoreAdapter.notifyDataSetChanged();
																				}
																			});

																		}

																		@Override
																		public void onProgress(
																				int progress) {
																		}

																		// Failures are ignored, so the shop stays in the
																		// list and the database.
																		@Override
																		public void onError(
																				int errorCode,
																				String errMsg) {
																		}

																	});

												}
											});
								}
							});
					builder.setNegativeButton(getResources().getString(
							R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
					// Consuming the long press keeps onItemClick from also firing for this item.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The mode is left alone during a refresh so it does not change mid-gesture.
		if (!mPullToRefreshListView.isRefreshing()) {
			int[] location = new int[2];
			mTitleLayout.getLocationOnScreen(location);
			// location[1] is the title's top on screen; with top 0 and height 48 the sum is 48 >=
			// 0, so the header shows and both pull directions are enabled.
			if ((location[1] + mTitleLayout.getHeight()) >= 0) {
				mListView.setHeaderVisible(true);
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setHeaderVisible(false);
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		}
	}

}
