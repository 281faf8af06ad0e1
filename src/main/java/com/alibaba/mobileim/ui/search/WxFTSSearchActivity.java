/*
 * Runs the full-text search screen. It reads from the launching intent which kinds of search to
 * run, registers a matching task for each on an FTSSearchFragment, and starts the first search
 * when the window first gains focus. taskId is a bit mask with one bit per search kind. Under
 * policyComb every set bit adds its task. Under policyOnly taskId must equal exactly one tag. The
 * static fromTag and pageName are read by WxContactSearchTask and by the online-search row
 * handlers to choose analytics labels. When the fragment reports that its search view is hidden,
 * the activity finishes.
 */
package com.alibaba.mobileim.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.search.FTSSearchFragment;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.ui.OnlineViewItemInflater;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.order.OrderListActivity;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 搜索Activity入口<br>
 * 1.在{@link WxFTSSearchActivity#onCreate(android.os.Bundle)}方法中读取参数<br>
 * 2.在{@link WxFTSSearchActivity#addTasks()}初始化需要进行全文检索的项<br>
 * 3.初始化之前对{@link WxFTSSearchActivity#taskId}和{@link WxFTSSearchActivity#policy}进行设置<br>
 * 4.{@link WxFTSSearchActivity#taskId}用来设置任务的种类,支持联系人/群组/消息/宝贝/助手/机器人<br>
 * 5.{@link WxFTSSearchActivity#policy}用来设置是组合检索任务还是单个检索任务<br>
 */
public class WxFTSSearchActivity extends BaseFragmentActivity implements
		FTSSearchFragment.ISearchFragmentNotify {
	private static final String TAG = "WxFTSSearchActivity";
	/**
	 * Static and set only while empty, so the page name from the first instance is reused by later
	 * ones.
	 */
	public static String pageName;
	private IWangXinAccount mAccount;
	/**
	 * Static, so a value from an earlier launch's "from" extra stays in place for later launches
	 * that send no "from" extra.
	 */
	public static String fromTag = "Page_WangXin_FTS_Search_From_Contact";
	// 每一位作为一种检索任务标识
	public static final int ContactIdTag = 1;
	/**
	 * The tags are bits 1, 2, 4, 8, 16 and 32. IdTagMask (0xffff) has all of them set, so the
	 * default taskId runs every task under policyComb.
	 */
	public static final int TribeIdTag = ContactIdTag << 1;
	public static final int MsgIdTag = ContactIdTag << 2;
	public static final int ShopIdTag = ContactIdTag << 3;
	public static final int helperIdTag = ContactIdTag << 4;
	public static final int robotIdTag = ContactIdTag << 5;
	public static final int IdTagMask = 0x0000ffff;

	public static final String taskIdTag = "taskIdTag";
	// 一个组合检索, 一个单个检索
	public static final String taskIdPolicy = "taskIdPolicy";
	/**
	 * Example: taskId 3 under policyComb adds the contact and tribe tasks. Under policyOnly,
	 * taskId 3 matches no single tag, so no task is added.
	 */
	public static final int policyOnly = 1;
	public static final int policyComb = 2;

	FTSSearchFragment searchFragment;

	/**
	 * These defaults stay in force when the intent has "more" set, because taskId and policy are
	 * then never read from the intent.
	 */
	public int taskId = IdTagMask;
	public int policy = policyComb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_fts_search);
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account, no fragment is built and the activity finishes.
		if (mAccount == null) {
			WxLog.e(TAG, "mAccount is null");
			finish();
		} else {
			String keyFrom = getIntent().getStringExtra("from");
			if (!TextUtils.isEmpty(keyFrom)) {
				fromTag = keyFrom;
			}
			if (TextUtils.isEmpty(pageName)) {
				pageName = IMUtil.getActivityPageName(this);
			}
			initSearchFragment(savedInstanceState);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 第一次onresume之后获得焦点改变会引发此方法调用
		super.onWindowFocusChanged(hasFocus);
		// isFirst makes the search run only once, on the first gain of focus, after
		// initSearchFragment has set searchFragment.
		if (hasFocus && isFirst) {
			searchFragment.search();
			isFirst = false;
		}
	}

	/**
	 * Cleared after the first focus-triggered search.
	 */
	private boolean isFirst = true;

	/**
	 * 初始化搜索Fragment，只有在未更新Fragment的时候初始化
	 */
	private void initSearchFragment(Bundle savedInstanceState) {
		// When savedInstanceState is present, no new fragment is built here: the one that the
		// fragment manager restored is set up again instead.
		if (findViewById(R.id.search_fragment_container) != null) {
			// 创建FTSSearchFragment
			searchFragment = savedInstanceState == null ? new FTSSearchFragment()
					: (FTSSearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
			// init runs on both a new fragment and a restored one, because the UserContext and
			// tasks are not kept across recreation.
			searchFragment
					.init(this, new UserContext(mAccount.getYWIMCore()
							.getLoginUserId(), mAccount.getYWIMCore()
							.getAppKey()));
			// With "more" set, no tasks are added here, and the intent extras go to the fragment
			// unchanged.
			if (!getIntent().getBooleanExtra("more", false)) {
				taskId = getIntent().getIntExtra(taskIdTag, IdTagMask);
				policy = getIntent().getIntExtra(taskIdPolicy, policyComb);
				addTasks();
				// 如果仅仅搜索机器人，则不显示搜索记录
				if (taskId == robotIdTag) {
					// This is written into the intent before its extras are copied into the
					// fragment arguments below, so a newly created fragment sees it.
					getIntent().putExtra("showSearchRecord", false);
				}
			}
			// A restored fragment is already attached to the container, so only a newly created
			// one is added.
			if (savedInstanceState == null) {
				searchFragment.setArguments(getIntent().getExtras());
				// 将fragment视图添加到搜索界面
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.search_fragment_container, searchFragment)
						.commit();
			}
		}
	}

	private void addTasks() {
		// Each block below repeats this test for its own tag: under policyComb its bit must be
		// set, and under policyOnly taskId must equal it.
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.ContactIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.ContactIdTag)) {
			WxContactSearchTask contactTask = new WxContactSearchTask();
			searchFragment.addSearchTask(contactTask);

			contactTask.setOnlineViewItemInflater(new OnlineViewItemInflater(
					this, "网络搜索联系人: ") {
				@Override
				public void onItemClick(SearchResultData searchResultData) {
					if ("Page_WangXin_FTS_Search_From_Contact"
							.equals(WxFTSSearchActivity.fromTag)) {
						UTWrapper
								.controlClick(
										WxFTSSearchActivity.pageName,
										"ConWholeContact");
					} else {
						UTWrapper
								.controlClick(
										WxFTSSearchActivity.pageName,
										"MsgWholeContact");
					}
					String keyword = searchResultData.getSearchKeyword();
					// The keyword and the fixed type 8 are handed to FTSSearchOnlineActivity.
					int type = 8;
					Intent intent = new Intent();
					intent.setClass(WxFTSSearchActivity.this,
							FTSSearchOnlineActivity.class);
					intent.putExtra("keyword", keyword);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});
		}
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.TribeIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.TribeIdTag)) {
			TribeSearchTask tribeTask = new TribeSearchTask();
			searchFragment.addSearchTask(tribeTask);
		}
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.MsgIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.MsgIdTag)) {
			MsgSearchTask msgTask = new MsgSearchTask();
			searchFragment.addSearchTask(msgTask);
		}
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.ShopIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.ShopIdTag)) {
			// Unlike the other tasks, this one needs the account. Its online inflater is attached
			// before the task is added.
			ShopSearchTask shopTask = new ShopSearchTask(mAccount);
			shopTask.setOnlineViewItemInflater(new OnlineViewItemInflater(this,
					"网络搜索宝贝: ") {
				@Override
				public void onItemClick(SearchResultData searchResultData) {
					if ("Page_WangXin_FTS_Search_From_Contact"
							.equals(WxFTSSearchActivity.fromTag)) {
						UTWrapper
								.controlClick(
										WxFTSSearchActivity.pageName,
										"ConMyOrder");
					} else {
						UTWrapper
								.controlClick(
										WxFTSSearchActivity.pageName,
										"MsgMyOrder");
					}
					Intent intent = new Intent();
					intent.setClass(WxFTSSearchActivity.this,
							OrderListActivity.class);
					String keyword = searchResultData.getSearchKeyword();
					// The search keyword is passed to OrderListActivity as itemkeyword.
					intent.putExtra("itemkeyword", keyword);
					startActivity(intent);
				}
			});
			searchFragment.addSearchTask(shopTask);
		}
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.helperIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.helperIdTag)) {
			HelperSearchTask helperTask = new HelperSearchTask();
			searchFragment.addSearchTask(helperTask);
		}
		// A robot-only taskId also turned off the search record in initSearchFragment.
		if ((policy == WxFTSSearchActivity.policyComb && (taskId & WxFTSSearchActivity.robotIdTag) != 0)
				|| (policy == WxFTSSearchActivity.policyOnly && taskId == WxFTSSearchActivity.robotIdTag)) {
			RobotMarketSearchTask robotTask = new RobotMarketSearchTask();
			searchFragment.addSearchTask(robotTask);
		}
	}

	@Override
	public void onHideSearchView(Fragment searchFragment) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UTWrapper.enterPage(this);
		// Runs on every resume, so a click event is logged each time the screen comes back, with
		// its label chosen by fromTag.
		if ("Page_WangXin_FTS_Search_From_Contact"
				.equals(WxFTSSearchActivity.fromTag)) {
			UTWrapper
					.controlClick(
							WxFTSSearchActivity.pageName,
							"MessageTabSearch");
		} else {
			UTWrapper
					.controlClick(
							WxFTSSearchActivity.pageName,
							"ContactTabSearch");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fragment is told about the back press after the activity's default handling has run.
		searchFragment.onBackPressed();
	}
}
