/*
 * Lists the user's bought orders with pull-up loading and opens the detail screen for a tapped
 * order. init resets the paging statics, wires the list, adapter and image loader, then starts
 * OrderListLoadTask for the first page with the shared orders list. It also reads a cached map
 * from disk into sellerRealCidMap. Paging and load state live in static fields, so they outlast an
 * instance and are reset in each init. getStrangeUserStatus is a static helper that asks a web
 * service for the online status of the sellers of some orders and writes each answer into that
 * Order's count.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.OrderListAdapter;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Order;
import com.alibaba.mobileim.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AccountFormatter;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.BitmapStore;
import unnamed.ImageCacheUtils;
import unnamed.ImageResizer;
import unnamed.ImageWorker;
import unnamed.MessengerAppHelper;
import unnamed.MtopTokenListener;
import unnamed.OrderCallback;
import unnamed.OrderComparator;
import unnamed.OrderListCallback;
import unnamed.OrderListLoadTask;
import unnamed.OrderListRefreshListener;
import unnamed.OrderListTokenRunnable;
import unnamed.PullRefreshMode;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

public class OrderListActivity extends BaseActivity implements
		MtopTokenListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	public static final String ORDER = "order";

	public static int Max_visible_item_count = 0;

	/**
	 * Cleared in init just before the first load task starts.
	 */
	public static boolean isLoaded = false;

	/**
	 * 是否查看已归档订单
	 */
	public static boolean archive = false;

	/**
	 * 记录当前页面，以实现分页
	 */
	public static int page;

	/**
	 * 总共的订单数目
	 */
	public static int currentTotal = 0;

	/**
	 * 请求订单信息每页的条目数
	 */
	private static final int pageSize = 10;

	private static final int statusId = 4;

	/**
	 * 实现排序
	 */
	public static final Comparator orderComp = new OrderComparator();

	/**
	 * Reset to the empty string in init.
	 */
	public static String lastStartRow;

	/**
	 * The same list instance is given to the adapter and the load task, so it should be changed in
	 * place rather than replaced.
	 */
	public List orders;

	public OrderListAdapter adapter;

	public TextView emptyView;

	private ListView listView;

	public ProgressBar getOrderProgress;

	public PullToRefreshListView mPullRefreshListView;

	private ImageWorker mImageWorker;

	/**
	 * 当前用户信息
	 */
	public MySelf userinfo;

	/**
	 * Holds the map read from the cache file, or a new empty map.
	 */
	public static Map sellerRealCidMap;

	private static final String myOrderFile = "/myOrder";

	public Handler handler = new Handler();

	/**
	 * Reset to false in each init.
	 */
	public static boolean isMod = false;

	public OrderCallback getOrderAction = new OrderListCallback(this);

	private static final String IMAGE_CACHE_DIR = "thumb";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			// Page tracking is started only in non-debug builds.
			createPage("以买到的宝贝");
		}
		setContentView(R.layout.order_list);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setTitle(R.string.bought_item);
		setBackListener();
		userinfo = SessionManager.getInstance().getCurrentUser();

		// These statics keep values from earlier instances, so each new screen starts again at
		// page 1 with no orders counted.
		archive = false;

		page = 1;
		currentTotal = 0;
		lastStartRow = "";
		orders = new ArrayList();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);
		listView = (ListView) mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setShowIndicator(false);
		// Only pulling up at the list's end fires the refresh listener, which suits loading
		// further pages.
		mPullRefreshListView.setMode(PullRefreshMode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView
				.setOnRefreshListener(new OrderListRefreshListener(this));

		emptyView = (TextView) findViewById(R.id.empty);
		getOrderProgress = (ProgressBar) findViewById(R.id.get_order_progress);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The thumbnail size is 64 scaled by display density and truncated: density 1.5 gives 96
		// px, density 2.0 gives 128 px.
		mImageWorker = new ImageResizer(this, (int) (64 * dm.density));
		mImageWorker.setImageCache(ImageCacheUtils
						.createCache(this, IMAGE_CACHE_DIR));
		mImageWorker.setExitTasksEarly(false);
		mImageWorker.setLoadingImage(R.drawable.order_list_default_view);
		adapter = new OrderListAdapter(this, this.orders, mImageWorker);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		// With transcript mode off, the list does not jump to the bottom when new items are
		// appended.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		getOrderProgress.setVisibility(View.VISIBLE);
		isLoaded = false;
		new OrderListLoadTask(adapter, mPullRefreshListView, orders, true,
				emptyView, getOrderProgress, SessionManager.getSelfUser(), this)
				.execute(false, 1);

		isMod = false;

		// A null result or an object that isn't a HashMap falls into the catch block and yields an
		// empty map. The explicit throw routes the null case to the same fallback.
		Object o = BitmapStore.readObject(BitmapStore
				.getCacheDir(OrderListActivity.this) + myOrderFile);

		try {
			if (o == null)
				throw new Exception();

			OrderListActivity.sellerRealCidMap = (HashMap) o;
		} catch (Exception ex) {
			OrderListActivity.sellerRealCidMap = new HashMap();
		}

	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Subtracting the header count maps a list position to an index in orders; a tap on a
		// header gives a negative value and is ignored.
		int realPosition = position - listView.getHeaderViewsCount();
		if (realPosition >= 0 && realPosition < orders.size()) {
			Order order = (Order) orders.get(realPosition);
			if (order != null) {
				Intent intent = new Intent(OrderListActivity.this,
						OrderDetailActivity.class);
				// With this action and the "order" extra, the detail screen shows the parcel
				// without loading anything.
				intent.setAction(OrderDetailActivity.ORDER_LIST_ACTION);
				intent.putExtra(ORDER, order);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning false leaves the touch to the list's own scroll and click handling.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns true only when the request returned a body. A null context, a null or empty list, or
	 * a null response gives false. It waits on a network request, so it should run off the UI
	 * thread.
	 */
	public static boolean getStrangeUserStatus(Context context, List tmpConv) {
		boolean isSucces = false;
		if (context == null) {
			return isSucces;
		}

		StringBuilder sellerStrs = new StringBuilder();

		// Continues only for a non-null, non-empty list.
		if (tmpConv != null && (tmpConv == null || tmpConv.size() != 0)) {
			Order order = null;
			Iterator iter = tmpConv.iterator();
			while (iter.hasNext()) {
				order = (Order) iter.next();
				// Each seller nick becomes a full id with a trailing ";", so two orders give
				// "a;b;".
				String uid = AccountFormatter.toFullId(order.getSellerNick());
				sellerStrs.append(uid).append(";");
			}

			if (AppConfig.isDebug)
				Log.d("setting", "queryUser:" + sellerStrs.toString());

			StringBuilder earLink = new StringBuilder();

			// Environment 1 picks the daily status URL; every other value picks the normal one.
			if (SettingPrefs.getEnvironment(context) == 1) {
				earLink.append(context.getResources().getString(
						R.string.ww_multi_user_status_daily));
			} else {
				earLink.append(context.getResources().getString(
						R.string.ww_multi_user_status));
			}

			earLink.append("site=cntaobao&charset=utf-8&beginnum=0&uids=");
			earLink.append(sellerStrs.toString());

			byte[] responseBody = ApiClient.getInstance().request(
					earLink.toString());
			if (responseBody != null) {
				// Decodes with the platform default charset.
				String result = new String(responseBody);
				if (AppConfig.isDebug)
					Log.d("setting", "result:" + result);

				// Only pieces that parse to exactly two ints are used. The first int is an index
				// into tmpConv, and a second int of 1 sets that order's count to 0 while any other
				// value sets it to 1. So [2, 1] gives the third order a count of 0, and an index
				// outside the list would throw.
				String strings[] = result.split(";");
				int tmp[] = null;
				for (int i = 0; i < strings.length; i++) {
					tmp = MessengerAppHelper.parseIntArray(strings[i]);
					if (tmp != null && tmp.length == 2) {
						if (tmp[1] == 1) {
							order = (Order) tmpConv.get(tmp[0]);
							order.setCount(0);
						} else {
							order = (Order) tmpConv.get(tmp[0]);
							order.setCount(1);
						}
					}
				}
				// Success means a body arrived, even if no piece could be parsed.
				isSucces = true;
			}
		}

		return isSucces;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void nofityMtopTokenInvalid() {
		// Posting moves the token handling onto the UI thread.
		if (handler != null) {
			handler.post(new OrderListTokenRunnable(this));
		}
	}

}
