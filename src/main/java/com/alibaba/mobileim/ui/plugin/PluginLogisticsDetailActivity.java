/*
 * Shows a logistics tracking page for one plugin message. It reads the plugin id, message id and
 * content URL from the launching intent and picks a presenter from the "caller" extra. It then
 * asks that presenter to build the data in the background. The presenter hands its result to
 * onDataResult, which fills the transfer list through the adapter, sets the company, address,
 * sheet number and picture views, and shows the call and chat buttons only when their values
 * exist. Clicks are routed by view id through onClick; the chat button opens a one-to-one
 * conversation, and its callback starts the chat screen with the logistics number kept in
 * mOrderId.
 */
package com.alibaba.mobileim.ui.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsDetailMsg;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsGoodsItem;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsTransferMsg;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.order.OrderDetailActivity;
import com.alibaba.mobileim.ui.plugin.adapter.LogisticsAdapter;
import com.alibaba.mobileim.ui.plugin.presenter.PluginLogisticsPresenter;
import com.alibaba.mobileim.ui.subscribemsg.LogisticInfoPresenter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class PluginLogisticsDetailActivity extends BaseActivity implements
		View.OnClickListener, PluginLogisticsPresenter.GenDataResult {
	private static final String TAG = "PluginLogisticsDetailActivity";
	/**
	 * Intent extra keys; init reads the plugin id and message id with these, and reads content and
	 * title through literal keys.
	 */
	public static final String EXR_PLUGINID = "KEY_PLUGIN_ID";
	public static final String EXR_MSGID = "KEY_MSG_ID";
	public static final String EXR_MAILNO = "KEY_MAIL_NO";
	
	private IConversationManager mConversationManager;
	private PluginLogisticsPresenter mPresenter;
	private long mPluginID;
	private String mItemID;
	private String mUrl;
	/**
	 * Set only when the sheet number is shown; a non-empty value is what makes the bill header
	 * clickable, and it is sent as "order_id" to the order screen.
	 */
	private String mLogiisticsNum;
	/**
	 * Logistics number from the latest chat-with-seller click, kept in a field because the
	 * conversation callback runs later and reads it.
	 */
	private String mOrderId;
	private ListView mListView;
	private LogisticsAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list object.
	 */
	private List<LogisticsTransferMsg> mMsgList = new ArrayList<LogisticsTransferMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is switched on only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_LogisticsDetail");
		}
		setContentView(R.layout.logistics_detail);
		init();
	}

	private void init() {
		setTitle(R.string.logistics_detail);
		setBackListener();
		Bundle bundle = getIntent().getExtras();
		// Without extras the id fields stay 0 or null, and the presenter is still asked for data
		// with those values.
		if (bundle != null) {
			mPluginID = bundle.getLong(EXR_PLUGINID);
			mItemID = bundle.getString(EXR_MSGID);
			mUrl = bundle.getString("KEY_PLUGIN_CONTENT");
			String title = bundle
					.getString("KEY_PLUGIN_TITLE");
			if (!TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.logistics_title)).setText(title);
			}
		}
		String caller = null;
		if (getIntent().hasExtra("caller")) {
			caller = getIntent().getStringExtra("caller");
		}
		// Only the exact caller "SysMsgTransActivity" gets LogisticInfoPresenter; a missing or
		// different caller falls back to the plugin presenter, and both go through the same
		// asyncGenData call.
		if (TextUtils.isEmpty(caller) || !"SysMsgTransActivity".equals(caller)) {
			mPresenter = new PluginLogisticsPresenter(this);
		} else {
			mPresenter = new LogisticInfoPresenter(this);
		}
		// The result comes back through onDataResult on this activity, which uses the list view
		// and adapter set up on the next lines.
		mPresenter.asyncGenData(mPluginID, mItemID,mUrl, this);
		mListView = (ListView) findViewById(R.id.logistics_listview);
		mAdapter = new LogisticsAdapter(this, mMsgList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the pending push notification each time the page becomes visible.
		PushNotificationHandler.getInstance().cancelNotification();
	}

	@Override
	public void onClick(View clickView) {
		int id = clickView.getId();
		// This listener is attached only after onDataResult found a non-empty logistics number, so
		// the order screen always gets one.
		if (id == R.id.logistics_bill_msg_layout) {
			TBS.Adv.ctrlClicked(
					"WangXin_LogisticsDetail", 
					CT.Button, 
					"LogisticsOrder");
			Intent intent = new Intent(PluginLogisticsDetailActivity.this,
					OrderDetailActivity.class);
			setMyAction(intent, "order_id_action");
			intent.putExtra("order_id", mLogiisticsNum);
			startActivity(intent);
		} else if (id == R.id.chat_with_seller) {
			// The tag holds the whole detail message, set on the button in onDataResult.
			LogisticsDetailMsg finalDetailMsg = (LogisticsDetailMsg) clickView
					.getTag();
			if (finalDetailMsg != null) {
				String sellerword = finalDetailMsg.getSellerWx();
				String hupanId = null;
				// Accounts accepted by isSupportP2PImAccount are converted with tbIdToHupanId; any
				// other value just gets the cnh prefix added.
				if (AccountUtils.isSupportP2PImAccount(sellerword)) {
					hupanId = AccountUtils.tbIdToHupanId(sellerword);
				} else {
					hupanId = AccountUtils.addCnhHupanPrefix(sellerword);
				}
				TBS.Adv.ctrlClicked(
						"WangXin_LogisticsDetail", 
						CT.Button, 
						"ContactSeller");
				// Fetched lazily on the first chat click and reused afterwards.
				if (mConversationManager == null) {
					mConversationManager = WangXinApi.getInstance().getAccount().getConversationManager();
				}
				mOrderId = finalDetailMsg.getLogisticsNum();
				mConversationManager
						.createP2PConversation(hupanId, mCreateConversionResult);
			}
		} else if (id == R.id.call_logistics_company) {
			String phone = (String) clickView.getTag();
			// The literal string "null" from the data counts as no number, so a toast is shown
			// instead of opening the dialer.
			if (phone != null && !phone.equalsIgnoreCase("null")) {
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; on a device
					// with no dialer the exception is just logged.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG, e);
				}
			} else {
				NotificationUtils.showToast(R.string.call_logistics_company_fail, this);
			}
			
			TBS.Adv.ctrlClicked(
					"WangXin_LogisticsDetail", 
					CT.Button, 
					"ContactCustomerservice");
		}
	}

	/**
	 * Receives the result of createP2PConversation; errors and progress do nothing, so a failed
	 * creation leaves the user on this page.
	 */
	private IWxCallback mCreateConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... arg0) {
			// The first callback argument is the user id of the created conversation.
			String userId = (String) arg0[0];
			Intent intent = ChattingUtil
					.getP2PIntent(PluginLogisticsDetailActivity.this,
							userId);		
			intent.putExtra("orderid", mOrderId);
			// CLEAR_TOP reuses a chat screen already in the task and drops the activities above
			// it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
		}

		@Override
		public void onError(int arg0, String arg1) {
		}

		@Override
		public void onProgress(int arg0) {
		}

	};

	@Override
	public void onDataResult(LogisticsDetailMsg finalDetailMsg) {
		// Results that arrive after the page starts finishing are ignored.
		if (!this.isFinishing()) {
			if (finalDetailMsg != null) {
				WxLog.d(TAG, "onDataResult: " + finalDetailMsg.toString());
				mMsgList.clear();
				// The list was just cleared, so a result with no transfers leaves it empty and the
				// empty view below is shown.
				if (finalDetailMsg.getTransferMsgs().size() > 0) {
					mMsgList.addAll(finalDetailMsg.getTransferMsgs());
					mAdapter.notifyDataSetChanged();
				}
				// Each field is overwritten only when its value is non-empty and not the literal
				// "null"; otherwise the layout's text stays.
				if (!TextUtils.isEmpty(finalDetailMsg.getCompany())
						&& !"null".equalsIgnoreCase(finalDetailMsg.getCompany())) {
					((TextView) findViewById(R.id.logistics_company))
							.setText(finalDetailMsg.getCompany());
				}
				if (!TextUtils.isEmpty(finalDetailMsg.getLogisticsAdress())
						&& !"null".equalsIgnoreCase(finalDetailMsg.getLogisticsAdress())) {
					((TextView) findViewById(R.id.logistics_adress))
							.setText(finalDetailMsg.getLogisticsAdress());
				}
				if (!TextUtils.isEmpty(finalDetailMsg.getSheetNum())
						&& !"null".equalsIgnoreCase(finalDetailMsg.getSheetNum())) {
					((TextView) findViewById(R.id.logistics_number))
							.setText(finalDetailMsg.getSheetNum());
					mLogiisticsNum = finalDetailMsg.getLogisticsNum();
				}
				if (!TextUtils.isEmpty(finalDetailMsg.getLogisticsPhone())
						&& !finalDetailMsg.getLogisticsPhone().equalsIgnoreCase(
								"null")) {
					// Shown and wired only when a phone number exists; the number rides in the tag
					// and onClick reads it from there.
					Button button = (Button) findViewById(R.id.call_logistics_company);
					button.setVisibility(View.VISIBLE);
					button.setTag(finalDetailMsg.getLogisticsPhone());
					button.setOnClickListener(this);
				}
				if (!TextUtils.isEmpty(finalDetailMsg.getSellerWx())
						&& !finalDetailMsg.getSellerWx().equalsIgnoreCase("null")) {
					Button button = (Button) findViewById(R.id.chat_with_seller);
					button.setVisibility(View.VISIBLE);
					button.setTag(finalDetailMsg);
					button.setOnClickListener(this);
				}
				List<LogisticsGoodsItem> items = finalDetailMsg.getGoodsItems();
				if (items != null && items.size() > 0) {
					// Walks backwards and stops at the first non-empty URL, so the last goods item
					// with an image wins; for URLs [A, "", ""] it checks index 2, then 1, then
					// shows A.
					for (int i = (items.size() - 1); i >= 0; i--) {
						String imgUrl = items.get(i).getImageUrl();
						WxLog.d(TAG, "image:" + imgUrl);
						if (!TextUtils.isEmpty(imgUrl)) {
							ImageView view = (ImageView) findViewById(R.id.logistics_pic);
							BitmapCache cache = BitmapCache
									.getInstance(2);
							// A cache hit is shown at once; otherwise an async task loads the URL
							// into the view.
							Bitmap bitmap = cache.get(imgUrl);
							if (bitmap != null) {
								view.setImageBitmap(bitmap);
							} else {
								AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(
										cache, view, null, 4);
								task.execute(imgUrl);
							}
							break;
						}
					}
				}
				if (!TextUtils.isEmpty(mLogiisticsNum)) {
					((RelativeLayout) findViewById(R.id.logistics_bill_msg_layout))
								.setOnClickListener(this);
				}
			}
			// Also reached when finalDetailMsg is null; in that case the list was not cleared, and
			// rows from an earlier result stay.
			if(mMsgList.size()==0){
				setEmptyView();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Builds the empty view only once, guarded by getEmptyView; it starts GONE because the
	 * ListView shows or hides it itself based on the adapter count.
	 */
	private void setEmptyView() {
		if (mListView.getEmptyView() == null) {
			View emptyView = View.inflate(this, R.layout.list_empty_view, null);
			emptyView.setVisibility(View.GONE);
			TextView emptyTextView = (TextView) emptyView
					.findViewById(R.id.empty_text);
			emptyTextView.setText(R.string.conversation_list_empty);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Added to the list's parent with a RelativeLayout rule so the empty message sits
			// below the bill header.
			params.addRule(RelativeLayout.BELOW, R.id.logistics_bill_msg_layout);
			((ViewGroup) mListView.getParent()).addView(emptyView, params);
			mListView.setEmptyView(emptyView);
		}
	}
}
