/*
 * Shows a list of orders that loads more rows on pull-up, in one of three modes chosen from the
 * launching intent: a keyword search with its own search bar, the orders of one seller nick, or
 * the full list with a header that can open WxFTSSearchActivity. Loading goes through the nested
 * AsyncGetOrderListTask, which reads the mode, keyword, seller nick and paging position from
 * static fields. It fetches one page through MtopServiceManager and drops orders already shown,
 * then on the main thread appends, sorts and redraws the shared list. Because that state is
 * static, init resets most of it on each creation before any task starts. Tapping a row opens
 * OrderDetailActivity, and a long press offers deletion through OrderManager.
 */
package com.alibaba.mobileim.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.model.order.OrderOpResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.mtopInvalidTokenNotify;
import com.alibaba.mobileim.gingko.presenter.trade.OrderManager;
import com.alibaba.mobileim.search.FTSSearchRecordMgr;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.ut.mini.UTAnalytics;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,mtopInvalidTokenNotify{

	private ListView listView;
	private ImageView emptyImage;
	private TextView emptyView;
	private ProgressBar getOrderProgress;
	private PullToRefreshListView mPullRefreshListView;
	private static final int statusId = 4;
	private OrderListAdapter adapter;
	private List<Order> orders;
	public static final String ORDER = "order";
	public static final String ACTIVITY_TITLE = "activityTitle";
	public static final String ORDER_LIST = "orderList";
	public static final String ITEM_KEYWORD = "itemkeyword";
	public static final String SELLER_NICK = "seller_nick";
	public static final String SELLER_ID = "sellerId";
	private static final int PAGE_SIZE = 10;
	/**
	 * Last non-empty start row reported by a response; cleared in init and replaced whenever a
	 * response carries a different one.
	 */
	private static String lastStartRow;
	/**
	 * Next page number to request. It starts at 1 and is incremented in onPostExecute each time a
	 * task built with shouldChangePage appends a non-empty result, so later pull-ups continue from
	 * there.
	 */
	private static int page = 1;
	/**
	 * Sent as the first task argument on pull-up and retry; a task whose argument is true leaves
	 * currentTotal untouched. Reset to false in init.
	 */
	private static boolean archive = false;
	/**
	 * Total order count from the latest response of a task whose archive argument was false.
	 */
	private static int currentTotal=0;
	private Handler handler = new Handler();
	/**
	 * Orders are sorted in descending collator order of their createTime strings. An order that is
	 * null or has no createTime sorts ahead of all others, and two such orders compare equal.
	 * Example: times "2" and "1" give collator.compare("2","1") > 0, so the "2" order comes first.
	 */
	private static final Comparator<Order> orderComp = new Comparator<Order>() {
		private final Collator collator = ComparatorUtils.getCollator();

		@Override
		public int compare(Order lhs, Order rhs) {
			int ret = 0;
			if (null == lhs || null == lhs.getCreateTime()) {
				ret = null == rhs || null == rhs.getCreateTime() ? 0 : -1;
			} else if (null == rhs || null == rhs.getCreateTime()) {
				ret = 1;
			} else {
				if ( lhs!=null&&rhs != null && lhs.getCreateTime() != null
						&& rhs.getCreateTime() != null) {
					String createTime2 = lhs.getCreateTime();
					String creatTime1 = rhs.getCreateTime();
					// The arguments are passed as rhs then lhs, which reverses the collator's
					// order and gives descending results.
					ret = collator.compare(creatTime1, createTime2);
				}
			}
			return ret;
		};
	};
	private View mHeadView;
	/**
	 * Static so the background task can read it; true when the intent carries a non-empty seller
	 * nick.
	 */
	public static boolean isSingleShopOrders = false;
	private RelativeLayout section_layout;
	private EditText searchKey;
	private ImageButton backBtn;
	private Button confirmSearchBtn;
	private LinearLayout searchBar;
	/**
	 * Static mode flag, read by AsyncGetOrderListTask on its worker thread and by other classes
	 * through the getters at the end.
	 */
	private static boolean isKeywordQuery = false;
	private static String itemKeyword;
	/**
	 * Set to false before each fresh load and to true once any task finishes; pull-up paging waits
	 * for it.
	 */
	private static boolean isLoaded = false;
	private LinearLayout bottom_line;
	private TextView section_title;
	private View title_bar_shadow_view;
	private FrameLayout title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		pageName = "WangXin_PayedGoods";
		setContentView(R.layout.order_list);
		init();
	} 

	/**
	 * Mode extras and paging statics must be set before initListView, because initListView may
	 * start the first fetch and that fetch reads them.
	 */
	private void init() {
		initViews();
		// sellerId keeps its default of 0 when the extra is absent.
		if(getIntent().hasExtra(SELLER_ID))
		sellerId = getIntent().getLongExtra(SELLER_ID, 0);
		isKeywordQuery = false;
		itemKeyword = "";
		if(getIntent().hasExtra(ITEM_KEYWORD)){
			itemKeyword=getIntent().getStringExtra(ITEM_KEYWORD);
			if(!TextUtils.isEmpty(itemKeyword)){
				isKeywordQuery = true;
			}
		}
		isSingleShopOrders = false;
		sellerNick = getIntent().getStringExtra(SELLER_NICK);
		if (!TextUtils.isEmpty(sellerNick)) {
			isSingleShopOrders = true;
		}
		// These statics outlive the activity, so each new instance resets them; otherwise paging
		// would continue from an earlier screen's page and total.
		archive = false;
		page = 1;
		currentTotal=0;
		lastStartRow = "";
		initListView();
		
		// Full-list and single-shop modes use the normal title bar, and only the full list gets
		// the search header. Keyword mode hides the title and shows the search bar instead.
		if(!isKeywordQuery){
			searchBar.setVisibility(View.GONE);
			if(!isSingleShopOrders){
				listView.addHeaderView(mHeadView);
				mHeadView.setOnClickListener(this);
			}
			if(getIntent() != null && getIntent().getStringExtra(ACTIVITY_TITLE) != null){
				setTitle(getIntent().getStringExtra(ACTIVITY_TITLE));
			}else{
				setTitle(R.string.bought_item);
			}
			setBackListener();
		}else{
			title.setVisibility(View.INVISIBLE);
			searchBar.setVisibility(View.VISIBLE);
			initSection();
			initBackBtn();
			initSearchBtn();
			initSearchKey();
		}
		
	}
	
	/**
	 * The section header becomes the search screen's heading. Its background is cleared with
	 * setBackground on Jelly Bean and later, and with setBackgroundDrawable on older API levels.
	 */
	private void initSection(){
		findViewById(R.id.section).setVisibility(View.VISIBLE);
		findViewById(R.id.section_title_line).setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			section_title.setBackground(null);
		}else{
			section_title.setBackgroundDrawable(null);
		}
		section_title.setText("搜索已买到的宝贝");
		bottom_line.setVisibility(View.VISIBLE);
		title_bar_shadow_view.setVisibility(View.GONE);
		
	}

	/**
	 * Runs first because every later step uses these views. The header view is inflated with no
	 * parent and is attached only in full-list mode.
	 */
	private void initViews() {
		title = (FrameLayout) findViewById(R.id.title);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		emptyView = (TextView) findViewById(R.id.empty);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		getOrderProgress = (ProgressBar) findViewById(R.id.get_order_progress);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		confirmSearchBtn = (Button) findViewById(R.id.confirm_search);
		searchKey = (EditText) findViewById(R.id.search_key);
		bottom_line = (LinearLayout) findViewById(R.id.bottom_line);
		section_title = (TextView) findViewById(R.id.section_title);
		title_bar_shadow_view = findViewById(R.id.title_bar_shadow_view);
		section_layout = (RelativeLayout) findViewById(R.id.section);
		mHeadView = getLayoutInflater().inflate(
				R.layout.friends_contact_header_layout, null);
	}
	
	private void initBackBtn(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Without an IM kit the method returns before a click listener is attached, so the search
	 * button then does nothing.
	 */
	private void initSearchBtn(){
		if(WangXinApi.getInstance().getIMKit() == null)
			return;
		FTSSearchRecordMgr.getInstance().init(WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount());
		confirmSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search records the keyword, empties the shared list and shows progress,
				// then loads page 1. The task snapshots the now-empty list, so no result is
				// dropped as a duplicate.
				itemKeyword = searchKey.getText().toString();
				FTSSearchRecordMgr.getInstance().addRecordItem(itemKeyword);
				orders.clear();
				adapter.notifyDataSetChanged();
				getOrderProgress.setVisibility(View.VISIBLE);
				isLoaded = false;
				new AsyncGetOrderListTask(adapter, mPullRefreshListView, orders,
						true, emptyView,section_layout,emptyImage, getOrderProgress, handler,OrderListActivity.this).execute(false,1,sellerId);
			}
		});
	}
	
	/**
	 * Prefills the keyword from the intent and puts the cursor after it.
	 */
	private void initSearchKey(){
		searchKey.setText(itemKeyword);
		searchKey.setSelection(itemKeyword.length());
	}

	/**
	 * An order list passed in the intent is used if present; the first fetch starts only when the
	 * list is empty.
	 */
	private void initListView() {
		orders = (ArrayList<Order>) getIntent().getSerializableExtra(ORDER_LIST);

		if (orders == null)
			orders = new ArrayList<Order>();
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setShowIndicator(false);
		// Only pull-up is enabled, so the list grows by appending pages and is never reloaded from
		// the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullUpToRefresh() {
				// Outside keyword mode, pull-up loads the next page only after the previous load
				// finished; if a load is still running, nothing starts. Keyword results come from
				// a single query, so the refresh is completed at once.
				if(isLoaded && !isKeywordQuery)
				new AsyncGetOrderListTask(adapter, mPullRefreshListView, orders,
						true, emptyView,section_layout,emptyImage, getOrderProgress, handler,OrderListActivity.this).execute(archive,page,sellerId);
				else if(isKeywordQuery)
					mPullRefreshListView.onRefreshComplete(false, true);
			}

			@Override
			public void onPullDownToRefresh() {
				
			}
		});
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The adapter and every task share this same orders instance, so tasks append to it
		// directly.
		adapter = new OrderListAdapter(this, orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Transcript mode 0 turns off automatic scrolling to newly added rows.
		listView.setTranscriptMode(0);
		isLoaded = false;
		if (orders.size() == 0) {
			getOrderProgress.setVisibility(View.VISIBLE);
			new AsyncGetOrderListTask(adapter, mPullRefreshListView, orders,
					true, emptyView,section_layout,emptyImage, getOrderProgress, handler,OrderListActivity.this).execute(false,1,sellerId);
		} 
		
		if(!isKeywordQuery){
			setBackToListTop(listView,R.id.title);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Adapter positions count header rows, so subtracting the header count gives the orders
		// index. A press on the header or past the end returns false and is not consumed.
		position = position - listView.getHeaderViewsCount();
		if (position >= 0 && position < orders.size()) {
			UTWrapper.controlClick(pageName, "LongClickOrder");
			final Order order = orders.get(position);

			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
			builder.setTitle("是否删除这条订单？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UTWrapper.controlClick(pageName, "DeleteOrder");
							// A non-null result removes the order from the shared list and
							// redraws; the server's message is shown only when its event type is
							// "toast". A null result shows a failure toast and leaves the list
							// unchanged.
							OrderManager.deleteOrder(order.getBizOrderId(), new OnAsyncMtopUICallback<OrderOpResult>() {
										@Override
										public void onUpdateUI(OrderOpResult ret) {
											if (ret != null) {
												orders.remove(order);
												adapter.notifyDataSetChanged();
												if (TextUtils.equals("toast", ret.getEventType())) {
												  NotificationUtils.showToast(ret .getMsg());
												}
											} else {
												NotificationUtils.showToast("订单删除失败，请稍后重试");
											}
										}
									});
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only a view whose id is search_layout leads anywhere; other ids are ignored.
		switch (v.getId()) {
		case R.id.search_layout:
			handleSearchLayoutClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the search activity with the current user context and fixed source and task tags.
	 */
	private void handleSearchLayoutClick() {
		Intent i = new Intent(this, WxFTSSearchActivity.class);
		i.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
		i.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
		i.putExtra("taskIdTag", 8);
		i.putExtra("taskIdPolicy", 1);
		startActivity(i);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same header offset as the long-press handler.
		position = position - listView.getHeaderViewsCount();
		if (position >= 0 && position < orders.size()) {
			UTWrapper.controlClick(pageName, "Order");
			
			if(isSingleShopOrders){
				UTWrapper.controlClick(pageName, "Page_WangXin_Profile_ShopProfile_MyOrder_Button_Order");
			}
			
			Order order = orders.get(position);
			if (null != order) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				
				// Keyword and single-shop modes give the detail screen only the order id, under
				// the "order_id_action" action. The full list passes the whole Order object under
				// "order_list_action".
				if(isKeywordQuery || isSingleShopOrders){
					setMyAction(intent,"order_id_action");
					intent.putExtra("order_id", order.getBizOrderId());
				}else{
					setMyAction(intent,"order_list_action");
					intent.putExtra(ORDER, order);
				}
				startActivity(intent);
			}
		}

	}

	/**
	 * Fetches one page of orders off the main thread and merges it into the shared list. The
	 * adapter, list and views are held weakly so a finished activity can be collected while a
	 * request runs, and each use checks get() for null. It expects execute(Boolean archive,
	 * Integer page, Long sellerId); any other argument count yields a null result, which
	 * onPostExecute treats like a failed load.
	 */
	private static class AsyncGetOrderListTask extends
			AsyncTask<Object, Void, List<Order>> {

		private WeakReference<ProgressBar> getOrderProgress;
		private WeakReference<PullToRefreshListView> listview;
		private WeakReference<TextView> emptyView;
		private WeakReference<ImageView> emptyImage;
		private WeakReference<BaseAdapter> adapterReference;
		private WeakReference<List<Order>> previousOrders;
		private WeakReference<mtopInvalidTokenNotify> mtopInvalidTokenNotify;
		private WeakReference<RelativeLayout> section_layout;
		private boolean archiveLocal;
		private int localPage;
		private boolean shouldChangePage;
		private Handler handler;
		private  IContactManager mContactManager;
		private long sellerId=0;
		/**
		 * Copy taken on the thread that builds the task. doInBackground compares against this copy
		 * rather than the live list, which the main thread keeps changing.
		 */
		private List<Order> previousSnapshot;

		/**
		 * Adds the empty-state and progress views to the shorter constructor; every task started
		 * in this file uses this form.
		 */
		public AsyncGetOrderListTask(BaseAdapter basedapter,
				PullToRefreshListView list, List<Order> orderinfo,
				boolean shouldChangePage, TextView emptyview, RelativeLayout section_layout,
				ImageView emptyImage, ProgressBar getOrderProgress, Handler handler,mtopInvalidTokenNotify mtopInvalidTokenNotify) {
			this(basedapter,list,orderinfo,shouldChangePage,handler,mtopInvalidTokenNotify);
			
			this.emptyView = new WeakReference<TextView>(emptyview);
			this.emptyImage = new WeakReference<ImageView>(emptyImage);
			this.section_layout = new WeakReference<RelativeLayout>(section_layout);
			this.getOrderProgress = new WeakReference<ProgressBar>(
					getOrderProgress);
		}
		
		public AsyncGetOrderListTask(BaseAdapter basedapter,
				PullToRefreshListView list, List<Order> orderinfo,
				boolean shouldChangePage, Handler handler,mtopInvalidTokenNotify mtopInvalidTokenNotify) {
			this.adapterReference = new WeakReference<BaseAdapter>(basedapter);
			this.listview = new WeakReference<PullToRefreshListView>(list);
			this.previousOrders = new WeakReference<List<Order>>(orderinfo);
			this.previousSnapshot = orderinfo != null ? new ArrayList<Order>(orderinfo) : null;
			this.shouldChangePage = shouldChangePage;
			this.mtopInvalidTokenNotify = new WeakReference<mtopInvalidTokenNotify>(mtopInvalidTokenNotify);
			this.handler = handler;
			
			// The contact manager is looked up once; with no account, the online-status sync is
			// skipped.
			IWangXinAccount account = WangXinApi.getInstance().getAccount();
			if(account != null){
				mContactManager = account.getContactManager();
			}
		}

		@Override
		protected  List<Order> doInBackground(Object... params) {
			List<Order> listData = null;
			if (null != params && params.length == 3) {
				archiveLocal = (Boolean) params[0];
				localPage =  (Integer) params[1];
				sellerId = (Long)params[2];
				OrderList orderLst = null;

				// Keyword search always passes a fixed 0 and ignores localPage; single-shop and
				// full-list queries pass localPage.
				if (isKeywordQuery) {
					orderLst = MtopServiceManager.getInstance().queryOrderListByKeyword(itemKeyword,0);
				} else {
					if (isSingleShopOrders) {
						orderLst = MtopServiceManager.getInstance().queryOrderListBySellerNick(sellerNick,localPage);
					}
					else {
						orderLst = MtopServiceManager.getInstance().queryOrderList(localPage);
					}
				}
				// A null response leaves listData null, which onPostExecute shows as a timeout
				// when nothing is displayed yet.
				if(orderLst!=null){
					int total = orderLst.getTotal();
					if(!archiveLocal)
						currentTotal = total;
					listData = orderLst.getOrderList();

					String startRow = orderLst.getLastStartRow();
					if (!TextUtils.isEmpty(startRow)) {
						if (!startRow.equals(lastStartRow)) {
							lastStartRow = startRow;
						}
					}
					HashMap<String, Order> listDatamap = new HashMap<String, Order>();
					if (listData != null) {
						removeDuplicateOrder(listData, listDatamap);
					} else if(orderLst != null){
						return new ArrayList<Order>();
					}
				}
				
				//get the online state of the orders in the listdata
				if (listData != null && mContactManager != null) {
					// The sellers' nicks are sent for the status sync. Success and error both post
					// notifyChange to the activity's handler, so the adapter redraws on the main
					// thread.
					List<String> userIds = new ArrayList<String>();
					for (Order order : listData) {
						userIds.add(order.getSellerNick());
					}
					mContactManager.syncContactsOnlineStatus(userIds, new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									notifyChange();
								}
							});
						}

						@Override
						public void onError(int code, String info) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									notifyChange();
								}
							});
						}

						@Override
						public void onProgress(int progress) {
						}
					});
				}
			}
			return listData;
		}

		/**
		 * Removes from the new page every order whose bizOrderId already appears in the snapshot.
		 * Example: snapshot [A,B] and new page [B,C] leave [C]. The map serves only as a fast
		 * membership test and is cleared before returning; repeated ids within the new page itself
		 * are all kept.
		 */
		private void removeDuplicateOrder(List<Order> listData, Map<String, Order> listDataMap){
			//把所有新数据放到map里
			for(int i=0;i<listData.size();i++){
				listDataMap.put(listData.get(i).getBizOrderId(), listData.get(i));
			}
			// The whole step is skipped once the live list has been collected, although the
			// comparison itself uses the snapshot.
			if(previousOrders!=null&&previousOrders.get()!=null){
				List<Order> lst = previousSnapshot;
				for(int i=0;i<lst.size();i++){
					if(lst.get(i)!=null&&listDataMap.containsKey(lst.get(i).getBizOrderId())){
						Iterator<Order> it=listData.iterator();
						while(it.hasNext()){
							Order item = it.next();
							if(item!=null&&item.getBizOrderId()!=null
									&&lst.get(i)!=null&&item.getBizOrderId().equals(lst.get(i).getBizOrderId())){
								it.remove();
							}
						}
					}
				}
			}
			listDataMap.clear();
		}
		
		/**
		 * Redraws only if the adapter is still alive; called from the runnables posted after the
		 * status sync.
		 */
		private void notifyChange() {
			if (adapterReference != null) {
				BaseAdapter tempAdapter = adapterReference.get();
				if (null != tempAdapter) {
					tempAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Runs on the main thread. It hides progress, then shows either the empty message, the
		 * failure message or the list, and finally appends the new orders, advances page, re-sorts
		 * and redraws. The empty and failure messages appear only while the shared list is still
		 * empty, so a failed later page leaves the existing orders on screen.
		 */
		@Override
		protected void onPostExecute(List<Order> result) {
			if (getOrderProgress != null) {
				ProgressBar progress = getOrderProgress.get();
				if (null != progress) {
					progress.setVisibility(View.GONE);
				}
			}
			if (listview != null && listview.get() != null) {
				listview.get().setVisibility(View.VISIBLE);
			}
			if (section_layout != null && section_layout.get() != null) {
				section_layout.get().setBackgroundColor(Color.WHITE);
			}
			if (emptyView != null && result!=null && result.size()==0) {
				TextView list = emptyView.get();
				List<Order> originlist = previousOrders.get();
				if (null != list&&((originlist==null)||(originlist!=null&&originlist.size()==0))) {
					// Keyword mode also tints the section and sets a search-specific text; other
					// modes keep the view's existing text.
					if(isKeywordQuery){
						if (section_layout != null && section_layout.get() != null) {
							section_layout.get().setBackgroundColor(ContextCompat.getColor(list.getContext(),R.color.aliwx_tribe_qrcode_bg_color));
						}
						list.setText("没有找到相关已买到宝贝哦~");
					}
					list.setVisibility(View.VISIBLE);
					emptyImage.get().setVisibility(View.VISIBLE);
					if (listview != null && listview.get() != null)
						listview.get().setVisibility(View.GONE);
				}
			} else if (result == null && emptyView != null) {
				// A null result means no response or wrong arguments, and it is shown as a timeout
				// message.
				TextView list = emptyView.get();
				List<Order> originlist = previousOrders.get();
				if (null != list&&((originlist==null)||(originlist!=null&&originlist.size()==0))) {
					list.setText("超时,加载失败");
					list.setVisibility(View.VISIBLE);
					emptyImage.get().setVisibility(View.VISIBLE);
					if (listview != null && listview.get() != null)
						listview.get().setVisibility(View.GONE);
				}
			}else if(emptyView != null&&result.size()>0){
				TextView list = emptyView.get();
				if(list!=null){
					list.setVisibility(View.GONE);
					emptyImage.get().setVisibility(View.GONE);
				}
			}
			// page advances only when new orders arrived, so after an empty page the next pull-up
			// asks for the same page number again.
			if (result != null && result.size() > 0) {
				List<Order> originlist = previousOrders.get();
				if (null != originlist && adapterReference != null) {
					BaseAdapter tempAdapter = adapterReference.get();
					if (null != tempAdapter) {
						if (shouldChangePage) {
							page++;
						}
						originlist.addAll(result);
						int len=originlist.size();
						if (len>0) {
							// The whole list is re-sorted after appending, so new orders take
							// their place by createTime instead of staying at the end.
							Collections.sort(originlist, orderComp);
						}
						tempAdapter.notifyDataSetChanged();
					}
				}
			}
			if (listview != null) {
				PullToRefreshListView list = listview.get();
				if (list != null) {
					
					// Every task in this file has a non-null progress reference, so the first
					// branch is the one taken.
					if (getOrderProgress != null)
						list.onRefreshComplete(false, true);
					else
					if (result != null)
						list.onRefreshComplete(false, true);
					else
						list.onRefreshComplete(true, false);
					if(getOrderProgress != null){						
					}
				}
			}
			// Set after every completion, success or not, which re-enables pull-up paging.
			isLoaded = true;
			// When a non-archive first page comes back empty, one more fetch starts with the
			// current static archive and page values. hasSearched allows this retry only once, and
			// the retry task gets no token-invalid listener.
			if (!archiveLocal && localPage == 1 && null != result
					&& result.size() == 0 && !hasSearched) {
				hasSearched = true;
				new AsyncGetOrderListTask(adapterReference.get(),
						listview.get(), previousOrders.get(), true,
						emptyView.get(),section_layout.get(),emptyImage.get(), getOrderProgress.get(),
						handler,null).execute(archive, page, sellerId);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Set by the first empty-first-page retry and checked before any further retry.
	 */
	private static boolean hasSearched = false;
	/**
	 * Analytics page name; set in onCreate and used in click events and in onResume.
	 */
	private String pageName;
	/**
	 * Static so the background task can query by seller nick; read from the intent in init.
	 */
	private static String sellerNick;
	/**
	 * Passed as the third argument of each task started by the activity.
	 */
	private long sellerId=0;

	@Override
	protected void onPause() {
		super.onPause();
		UTWrapper.leavePage(this);
	}

	@Override
	protected void onResume() {
		// Tells the analytics wrapper the page became visible and re-registers pageName with the
		// default tracker.
		super.onResume();
		UTWrapper.enterPage(this);
		
		// 更新页面PageName
		UTAnalytics.getInstance().getDefaultTracker()
				.updatePageName(this, pageName);
	}
	
	@Override
	public void nofityMtopTokenInvalid() {
	}

	/**
	 * Lets other classes check whether the current list is a keyword search.
	 */
	public static boolean isKeywordQuery() {
		return isKeywordQuery;
	}

	/**
	 * Keyword of the current or last keyword search; an empty string when none was given.
	 */
	public static String getItemKeyword() {
		return itemKeyword;
	}

}
