/*
 * Shows one order's header (id, status, creation time, paid price, payment description) above a
 * list of its line items. The screen opens either with a ready Order parcel or with just an order
 * id. In the id case, init hides the list, shows a spinner and runs AsyncGetOrderDetailTask, whose
 * onPostExecute stores the fetched order in the shared order field and calls initUI; in the parcel
 * case initUI runs at once. The header buttons and the item clicks all read that same order field
 * to open the shop, start a chat with the seller or open an item page. Opening a chat is
 * asynchronous: chatWithSeller asks the conversation manager for a P2P conversation, and the
 * callback's onSuccess hands the returned id to startConversion.
 */
package com.alibaba.mobileim.ui.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.mtopInvalidTokenNotify;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements AbsListView.OnScrollListener , AdapterView.OnItemClickListener{
	/**
	 * Intent extra key for the order id string, read only on the ORDER_ID_ACTION path.
	 */
	public static final String ORDER_ID_STRING = "order_id";
	/**
	 * Action value meaning the caller supplies the whole order as the "order" parcelable extra, so
	 * no fetch is needed.
	 */
	public static final String ORDER_LIST_ACTION = "order_list_action";
	/**
	 * Action value meaning only an id is supplied and the order must be fetched before anything is
	 * shown.
	 */
	public static final String ORDER_ID_ACTION = "order_id_action";
	private static final String TAG = "OrderDetailActivity";
	private static final String IMAGE_CACHE_DIR = "thumb";
	/**
	 * Order on display, set from the intent or by the fetch task; the click handlers dereference
	 * it, so they rely on initUI having run with a non-null order.
	 */
	private Order order ;
	private ListView listView;
	private View orderDetailHeaderView;
	private OrderDetailAdapter adapter;
	private IWangXinAccount mAccount;
	private IConversationManager mConversationManager;

	private ProgressBar getOrderProgress;
	/**
	 * Looked up only on the id path and null otherwise, which is why onPostExecute null-checks it.
	 */
	private TextView emptyView;
	private String orderId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Page tracking is switched on only when the channel is not in debug mode.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("WangXin_OrderDetail");
		}
		setContentView(R.layout.order_detail);
		init();
	}

	/**
	 * Resolves the account and views, then picks a path by the intent action; any other action, or
	 * none, loads no order at all.
	 */
	private void init() {
		setTitle(R.string.order_detail);
		setBackListener();
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account there is no conversation manager or order store, so the screen closes
		// instead of showing partial data.
		if (mAccount == null) {
			this.finish();
			return;
		}
		mConversationManager = mAccount.getConversationManager();
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	    getOrderProgress = (ProgressBar)findViewById(R.id.get_order_progress);
		Intent intent = getIntent();
		String action = getMyAction();
		if (action != null && action.equals(ORDER_LIST_ACTION)) { // 从列表页进详情可直接显示
			getOrderProgress.setVisibility(View.GONE);
			order = intent.getParcelableExtra("order");
			// A list-path intent without the parcel cannot be shown; finishing and returning keeps
			// initUI from reading a null order.
			if (order == null) {
				this.finish();
				return;
			}
			initUI();
		} else if (action != null && action.equals(ORDER_ID_ACTION)) { // 按订单号查看详情需要先获取order数据
			orderId = intent.getStringExtra(ORDER_ID_STRING);
			getOrderProgress.setVisibility(View.VISIBLE);
			emptyView = (TextView)findViewById(R.id.empty);
			listView.setVisibility(View.GONE);
			// The token-notify argument is null here, and the task's constructor keeps only the
			// id.
			new AsyncGetOrderDetailTask(orderId,null).execute();
		}
	}

	
	/**初始化UI
	 */
   private void initUI(){
	   // The header is inflated once and reused, so a second initUI call rebinds the same views.
	   if (orderDetailHeaderView == null) {
			orderDetailHeaderView = View.inflate(this, R.layout.order_detail_header,null);
		}
		TextView orderIdView =  (TextView) orderDetailHeaderView.findViewById(R.id.order_id_content);
		TextView orderStatusView = (TextView) orderDetailHeaderView.findViewById(R.id.order_status_content);
		TextView completeTimeView  = (TextView) orderDetailHeaderView.findViewById(R.id.complete_time_content);
		TextView orderPriceView  = (TextView) orderDetailHeaderView.findViewById(R.id.order_price);
		TextView payDescView = (TextView)orderDetailHeaderView.findViewById(R.id.order_pay_desc);
		Button shopUrlBtn = (Button) orderDetailHeaderView.findViewById(R.id.shop_name);
		shopUrlBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UTWrapper.controlClick("WangXin_OrderDetail", "Page_WangXin_Profile_ShopProfile_MyOrder_EnterTheShop");
				// The seller id comes from the nick through getShortUserID; when ToShop returns
				// false, the web shop page built by viewShop is opened instead.
				String sellerId = AccountUtils.getShortUserID(order.getSellerNick());
				if(UITransGate.ToShop(OrderDetailActivity.this,null, sellerId)){
					UTWrapper.controlClick("WangXin_OrderDetail", "ViewSeller", "goto="+UITransGate.getToAppTag(OrderDetailActivity.this), null);
				}else{
					viewShop(sellerId);
					UTWrapper.controlClick("WangXin_OrderDetail", "ViewSeller", "goto=H5", null);
				}
			}
		});
		
		Button chatToSellerBtn = (Button) orderDetailHeaderView.findViewById(R.id.chat_with_seller);
		chatToSellerBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UTWrapper.controlClick("WangXin_OrderDetail" ,"Page_WangXin_Profile_ShopProfile_MyOrder_OrderDetail");
				chatWithSeller();
			}
		});
		// The price gets a yuan sign prefix unless it already contains one: "12.50" shows as
		// "￥12.50", while "￥12.50" is kept as is; an empty price leaves the view untouched.
		if(!TextUtils.isEmpty(order.getPayPrice())){
			if(order.getPayPrice().contains("￥")){
				orderPriceView.setText(order.getPayPrice());
			}else{
				orderPriceView.setText("￥"+order.getPayPrice());
			}
		}
		payDescView.setText(order.getPayDesc());
		orderIdView.setText(order.getBizOrderId());
		orderStatusView.setText(order.getStatusDesc());
		completeTimeView.setText(order.getCreateTime());
		//当创建时间为空(null)时,不显示成交时间栏
		View completeTimeLayout = orderDetailHeaderView.findViewById(R.id.complete_time);
		if(TextUtils.isEmpty(order.getCreateTime())){
			completeTimeLayout.setVisibility(View.GONE);
		}
		// The header-count check keeps repeated initUI calls from adding the header twice.
		if(listView.getHeaderViewsCount() == 0){
			listView.addHeaderView(orderDetailHeaderView);
		}
		// A new adapter is built each time so that it binds to the current order object.
		adapter = new OrderDetailAdapter(this, order);
	    listView.setAdapter(adapter);
   }
   
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    UTWrapper.controlClick("WangXin_OrderDetail" , "Detail");
		// List positions include the header row, so with one header, position 3 maps to detail
		// index 2; the bounds check drops taps on the header and positions past the end.
		int index = position - listView.getHeaderViewsCount();
		if(index>=0 && order!=null && order.getOrderDetail()!=null 
		&& index<order.getOrderDetail().size()){
			String itemId = ((OrderDetail) order.getOrderDetail().get(index)).getItemId();
			if(UITransGate.ToGoodsInfo(this,null,itemId)){
			    UTWrapper.controlClick("WangXin_OrderDetail" , "Order" , "goto="+UITransGate.getToAppTag(this) , null);
			}else{
				UITransGate.ToWebGoodsInfo(this, "",itemId);
			    UTWrapper.controlClick("WangXin_OrderDetail" , "Order", "goto=H5" , null);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	/**
	 * Fetches the order by id off the main thread, saves it to the account's order store and hands
	 * it to the UI thread.
	 */
	public class AsyncGetOrderDetailTask extends AsyncTask<Object, Void, Order> {

		private String orderId;
		
		public AsyncGetOrderDetailTask(String orderId, mtopInvalidTokenNotify notify) {
			this.orderId = orderId;
		}

		@Override
		protected Order doInBackground(Object... params) {
			// The first query passes false; if it returns null or an order without a biz order id,
			// a second query with true is made.
			Order resetOrder = MtopServiceManager.getInstance().queryOrderDetail(false,Long.parseLong(orderId),null);
			if(resetOrder == null || (resetOrder != null && TextUtils.isEmpty(resetOrder.getBizOrderId()))){
			    resetOrder = MtopServiceManager.getInstance().queryOrderDetail(true,Long.parseLong(orderId),null);
			}
			// Only an order with a non-empty biz order id is saved; a failed save is logged and
			// the order is still returned for display.
			if(resetOrder != null && mAccount != null && !TextUtils.isEmpty(resetOrder.getBizOrderId())){
				try {
					mAccount.getTradeManager().getOrderManager().saveOrderInfo(resetOrder);
				} catch (Exception e) {
					WxLog.w(TAG, "doInBackground: saveOrderInfo failed");
				}
			}
			return resetOrder;
		}

		@Override
		protected void onPostExecute(Order result) {
			if(getOrderProgress != null){
				getOrderProgress.setVisibility(View.GONE);
			}
			// Any non-null result is shown, even one without a biz order id; only a null result,
			// or a missing list, shows the empty view.
			if(result!= null && listView != null){
				order = result;
				listView.setVisibility(View.VISIBLE);
				initUI();
			}else{
				if(emptyView != null){
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * Builds the web shop URL from the seller id: GBK bytes, Base64 with line breaks removed, then
	 * URL-encoded, appended to the shop base URL, followed by "&sid=" and the URL-encoded session
	 * id when one exists. Any encoding failure is logged and the navigation is abandoned.
	 */
	private void viewShop(String uidString){
		if(!TextUtils.isEmpty(uidString)){
			String uid = "";
			try {
				uid = new String(Base64.encode(uidString.getBytes("GBK"), 0)).replace("\n", "");
				uid = URLEncoder.encode(uid, "UTF-8");
			}catch (Exception e) {
				WxLog.w(TAG, e);
				return;
			}
			final StringBuilder sb = new StringBuilder();
			sb.append(HttpChannel.getShopUrl()).append(uid);
			String sid  = MtopServiceManager.getInstance().getSid();
			if(!TextUtils.isEmpty(sid)){
				try {
					sid = URLEncoder.encode(sid, "UTF-8");
				} catch (Exception e) {
					WxLog.w(TAG,e);
					return;
				}
			}
			if (!TextUtils.isEmpty(sid)) {
				sb.append("&sid=").append(sid);
			}
			UTWrapper.controlClick("WangXin_OrderDetail" , "ViewSeller");
			// The URL passes through createCalcURL before it is opened in the hybrid web activity
			// with needLogin set.
			String url = FileTools.createCalcURL(sb.toString());
			Intent intent = new Intent(this, CustomHybridActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("needLogin", true);
			startActivity(intent);
		 }
	}

	//发起与卖家的聊天
	private void chatWithSeller(){
		UTWrapper.controlClick("WangXin_OrderDetail" ,"ContactSeller");
		String sellerNick = order.getSellerNick();
		if(!TextUtils.isEmpty(sellerNick)){
		    // Creation is asynchronous and mCreateConversionResult receives the result; its
		    // onError does nothing, so on failure the user stays on this screen.
		    mConversationManager.createP2PConversation(sellerNick,mCreateConversionResult);
		}
	}
	
	private IWxCallback mCreateConversionResult = new IWxCallback(){
		@Override
		public void onSuccess(Object... result) {
			// The first result element is cast to String as the chat target and passed to
			// startConversion.
			String shop = (String) result[0];
			startConversion(shop);
		}
		@Override
		public void onProgress(int progress) {
		}
		@Override
		public void onError(int errCode, String description) {
		}
	};
	
	private void startConversion(String shop){
		Intent intent = ChattingUtil.getP2PIntent(this, shop);
		// When the order has a biz order id, the chat intent carries it as a plain extra and also
		// inside an EServiceContact whose parameters hold the order id and a referrer tag, with
		// changeToMainAccount set to false.
		if(!TextUtils.isEmpty(order.getBizOrderId())){
			intent.putExtra("orderid", order.getBizOrderId());
			
            Map<String,String> eServiceParam = new HashMap<String,String>();
            eServiceParam.put("orderId",order.getBizOrderId()); 
            eServiceParam.put("referrer","wx"); 
            EServiceContact contact = new EServiceContact(AccountUtils.getShortUserID(shop));
            contact.setEserviceParam(eServiceParam); 
            contact.changeToMainAccount = false; 
            intent.putExtra("eservicecontact", contact); 
		}
		// CLEAR_TOP reuses a chat activity already in the task and drops any activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
