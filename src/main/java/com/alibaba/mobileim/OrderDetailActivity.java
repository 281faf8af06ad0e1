/*
 * Shows one order's header and its line items in a list, and opens a web page for the shop or an
 * item, or a chat with the seller. onCreate sets the layout, then init chooses a path by the
 * intent action. An Order parcel from the list screen is drawn at once by initUI. An order id
 * instead starts OrderDetailLoadTask, with the progress bar shown and the list hidden; the
 * activity itself is handed to that task and to its callback objects. Shop and item links take a
 * base URL chosen by the environment setting and add the session id. Token-invalid notices are
 * posted to the main-thread handler.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.adapter.OrderDetailAdapter;
import com.alibaba.mobileim.model.Order;
import com.alibaba.mobileim.model.OrderDetail;
import com.alibaba.mobileim.mtop.MtopServiceManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.AccountFormatter;
import unnamed.AppConfig;
import unnamed.ChatClickListener;
import unnamed.CodecUtils;
import unnamed.ImageCacheUtils;
import unnamed.ImageResizer;
import unnamed.ImageWorker;
import unnamed.MessengerAppHelper;
import unnamed.MtopTokenListener;
import unnamed.OrderCallback;
import unnamed.OrderDetailCallback;
import unnamed.OrderDetailLoadTask;
import unnamed.OrderDetailTokenRunnable;
import unnamed.SellerNickDialogListener;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.ShopClickListener;

public class OrderDetailActivity extends BaseActivity implements
		MtopTokenListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Created on the thread that builds the activity, so runnables posted from
	 * nofityMtopTokenInvalid run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Action meaning the intent carries a parcelled Order under the "order" extra, so nothing has
	 * to be fetched.
	 */
	public static final String ORDER_LIST_ACTION = "order_list_action";

	/**
	 * Action meaning only an id string under "order_id" is given and the details must be loaded.
	 */
	public static final String ORDER_ID_ACTION = "order_id_action";

	public static final String ORDER_ID_STRING = "order_id";

	public ProgressBar getOrderProgress;

	public ListView listView;

	/**
	 * Set only on the ORDER_ID_ACTION path.
	 */
	public String orderId;

	public TextView emptyView;

	/**
	 * Stays null when no user is signed in.
	 */
	public String shortUserid;

	/**
	 * initUI dereferences this without a check, so it must be non-null before initUI runs.
	 */
	public Order order;

	private OrderDetailAdapter adapter;

	private View orderDetailHeaderView;

	private ImageWorker mImageWorker;

	public OrderCallback getOrderDetailAction = new OrderDetailCallback(this);

	private static final String IMAGE_CACHE_DIR = "thumb";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is started only in non-debug builds.
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			createPage("订单详情");
		}
		setContentView(R.layout.order_detail);
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;

		// The dialog id reuses the shop-name button's view id. Its items come from the
		// view_seller_nick array and clicks go to SellerNickDialogListener; any other id returns
		// null.
		switch (id) {
		case R.id.shop_name: {
			alertDialog = new AlertDialog.Builder(this)
					.setItems(R.array.view_seller_nick,
							new SellerNickDialogListener(this, this)).create();

			break;
		}
		default:
			break;
		}
		return alertDialog;
	}

	/**
	 * 初始化
	 */
	private void init() {
		setTitle(R.string.order_detail);
		setBackListener();

		// getCurrentUser is called twice; the null check guards the second call.
		if (SessionManager.getInstance().getCurrentUser() != null) {
			shortUserid = SessionManager.getInstance().getCurrentUser()
					.getShortUserid();
		}
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		getOrderProgress = (ProgressBar) findViewById(R.id.get_order_progress);

		Intent intent = getIntent();
		String action = intent.getAction();
		// A null action or an unknown one loads nothing, and the list is left without an adapter.
		if (action != null && action.equals(ORDER_LIST_ACTION)) {
			getOrderProgress.setVisibility(View.GONE);
			order = intent.getParcelableExtra("order");
			// A missing parcel closes the screen rather than letting initUI dereference null.
			if (order == null) {
				finish();
			} else {
				initUI();
			}

		} else if (action != null && action.equals(ORDER_ID_ACTION)) {
			orderId = intent.getStringExtra("order_id");
			// The list stays hidden and the progress bar visible until the load task finishes.
			getOrderProgress.setVisibility(View.VISIBLE);
			emptyView = (TextView) findViewById(R.id.empty);
			listView.setVisibility(View.GONE);
			new OrderDetailLoadTask(this, orderId, this).execute();
		}
	}

	/**
	 * The header is inflated once and added only while the list has no header, so a repeat call
	 * refreshes its text without stacking headers. A new image worker and adapter are still built
	 * on every call.
	 */
	public final void initUI() {
		if (orderDetailHeaderView == null) {
			orderDetailHeaderView = View.inflate(this,
					R.layout.order_detail_header, null);
		}

		TextView orderIdTextView = (TextView) orderDetailHeaderView
				.findViewById(R.id.order_id_content);
		TextView orderStatusTextView = (TextView) orderDetailHeaderView
				.findViewById(R.id.order_status_content);
		TextView completeTimeTextView = (TextView) orderDetailHeaderView
				.findViewById(R.id.complete_time_content);
		TextView orderPricePayfor = (TextView) orderDetailHeaderView
				.findViewById(R.id.order_price);
		TextView orderPayDescTextView = (TextView) orderDetailHeaderView
				.findViewById(R.id.order_pay_desc);
		Button storeName = (Button) orderDetailHeaderView
				.findViewById(R.id.shop_name);
		storeName.setOnClickListener(new ShopClickListener(OrderDetailActivity.this));
		Button talkView = (Button) orderDetailHeaderView
				.findViewById(R.id.chat_with_seller);
		talkView.setOnClickListener(new ChatClickListener(OrderDetailActivity.this));
		// The price view gets the status value prefixed with a yuan sign, and only when that value
		// is non-empty; otherwise it keeps its layout text.
		if (!TextUtils.isEmpty(order.getStatus())) {
			orderPricePayfor.setText("￥" + order.getStatus());
		}

		orderPayDescTextView.setText(order.getCreateTime());
		orderIdTextView.setText(order.getOrderId());
		orderStatusTextView.setText(order.getTitle());
		completeTimeTextView.setText(order.getRemark());
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(orderDetailHeaderView);
		}

		// A size of 50 is passed unscaled, unlike the list screen, which multiplies its size by
		// display density.
		mImageWorker = new ImageResizer(this, 50);
		mImageWorker.setImageCache(ImageCacheUtils
				.createCache(this, IMAGE_CACHE_DIR));
		// Keeps pending image loads running instead of letting them exit early.
		mImageWorker.setExitTasksEarly(false);
		mImageWorker.setLoadingImage(R.drawable.order_list_default_view);

		adapter = new OrderDetailAdapter(this, order, mImageWorker);
		listView.setAdapter(adapter);

	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// List positions count header rows. With one header, position 1 maps to detail 0, and
		// tapping the header (position 0) gives -1, which is ignored.
		int realPosition = position - listView.getHeaderViewsCount();
		if (realPosition >= 0 && order != null && order.getDetails() != null
				&& realPosition < order.getDetails().size()) {
			OrderDetail detail = (OrderDetail) order.getDetails().get(realPosition);
			String itemId = detail.getItemId();
			viewDetail(itemId);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * The shop id's GBK bytes go through CodecUtils with flag 0, are stripped of line breaks and
	 * are URL-encoded as the shop_nick value. An UnsupportedEncodingException leaves the value at
	 * whatever step it reached, starting from the empty string.
	 */
	public final void viewShop(String shopId) {
		if (!TextUtils.isEmpty(shopId)) {
			String strUid = "";
			try {
				byte[] bytes = CodecUtils.decode(shopId.getBytes("GBK"), 0);
				// Converts the bytes with the platform default charset.
				strUid = new String(bytes);
				// Removing line breaks keeps the value on a single query parameter.
				strUid = strUid.replace("\n", "");
				strUid = URLEncoder.encode(strUid, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuilder shopLinkStr = new StringBuilder();

			// Environments 0, 1 and 2 pick a base URL. Any other value leaves the builder empty,
			// so the link is only the nick and the sid.
			int env = SettingPrefs.getEnvironment(this);
			if (env == 0) {
				shopLinkStr
						.append("http://shop.m.taobao.com/shop/shop_index.htm?shop_nick=");

			} else if (env == 1) {
				shopLinkStr
						.append("http://shop.waptest.taobao.com/shop/shop_index.htm?shop_nick=");

			} else if (env == 2) {
				shopLinkStr
						.append("http://shop.wapa.taobao.com/shop/shop_index.htm?shop_nick=");

			}

			shopLinkStr.append(strUid);

			// The sid is URL-encoded here, while viewDetail appends it as is.
			String sid = MtopServiceManager.getInstance().getSid();
			try {
				sid = URLEncoder.encode(sid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The "&" is used because shop_nick already opened the query string.
			if (!TextUtils.isEmpty(sid)) {
				shopLinkStr.append("&sid=").append(sid);
			}

			String linkUrl = MessengerAppHelper.formatUrl(shopLinkStr
					.toString());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			// The resolve check avoids starting an intent that no installed app can handle; a
			// toast is shown instead.
			if (MessengerAppHelper.canResolveIntent(this, intent)) {
				startActivity(intent);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.no_browser),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * The link is the base URL, then the item id, then ".htm?", then the sid. For item "123" and
	 * sid "abc" the path ends "i123.htm?sid=abc".
	 */
	private void viewDetail(String itemId) {
		StringBuilder detailLinkStr = new StringBuilder();
		int env = SettingPrefs.getEnvironment(this);

		if (env == 0) {
			detailLinkStr.append("http://a.m.taobao.com/i");

		} else if (env == 1) {
			detailLinkStr.append("http://a.waptest.taobao.com/i");

		} else if (env == 2) {
			detailLinkStr.append("http://a.wapa.taobao.com/i");

		}
		detailLinkStr.append(itemId);
		detailLinkStr.append(".htm?");
		String sid = MtopServiceManager.getInstance().getSid();

		// Without a sid the URL ends in a bare "?".
		if (!TextUtils.isEmpty(sid)) {
			detailLinkStr.append("sid=").append(sid);
		}

		String linkUrl = MessengerAppHelper.formatUrl(detailLinkStr.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
		if (MessengerAppHelper.canResolveIntent(this, intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.no_browser),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 跳转到聊天窗口与卖家对话
	 */
	public final void chatWithSeller() {
		// The click is recorded before the checks below, so it counts even when no chat opens.
		TBS.Page.ctrlClicked("已买到的宝贝", CT.Button, "点击旺旺亮灯人数");
		// The pay-time value is used as the user id; an empty one stops here.
		String userId = order.getPayTime();
		if (TextUtils.isEmpty(userId))
			return;
		// The extra value is the preferred chat target, falling back to the value above.
		String sellerId = order.getExtra();
		if (TextUtils.isEmpty(sellerId))
			sellerId = userId;

		String uId = sellerId;
		Intent intent = new Intent(this, ChattingDetailActivity.class);
		// If a chat screen is already in the task, the activities above it are cleared and it is
		// reused.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ArrayList<String> accounts = new ArrayList<String>();
		// Both branches store a short id. An id that isn't full is shortened directly; a full id
		// goes through toFullId first. The same id is the conversation and the only room member.
		if (uId != null && !AccountFormatter.isFullId(uId)) {
			intent.putExtra("conversationId",
					AccountFormatter.toShortId(uId));
			accounts.add(AccountFormatter.toShortId(uId));
		} else {
			String shortuserid = AccountFormatter.toShortId(AccountFormatter
					.toFullId(uId));
			intent.putExtra("conversationId", shortuserid);
			accounts.add(shortuserid);
		}
		intent.putStringArrayListExtra("roomUserIds", accounts);
		intent.putExtra("realBack", true);
		startActivity(intent);
	}

	@Override
	public void nofityMtopTokenInvalid() {
		// Posting moves the token handling onto the UI thread, whichever thread reports it.
		if (handler != null) {
			handler.post(new OrderDetailTokenRunnable(this));
		}

	}
}
