/*
 * Shows one shipment from a DataList passed as the fragment argument "data". The shipment's
 * tracking nodes are listed newest first, with header fields, a picture and actions above them.
 * onCreate must run before onCreateView, since every later method reads dataList. Each header
 * field and button is filled or shown only when its value is non-empty and not the literal text
 * "null". The actions open the order detail, dial the carrier's service phone, or open a chat with
 * the seller through the local callback mCreateConversionResult.
 */
package com.alibaba.mobileim.ui.plugin;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.DataList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.GoodsList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsNodeList;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.order.OrderDetailActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogisticsDetailFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "LogisticsDetailFragment";
	private ListView mListView;
	private LogisticsDetailFragmentAdapter mAdapter;
	private DataList dataList;
	/**
	 * Set by the seller button just before mCreateConversionResult reads it.
	 */
	private String mOrderId;
	private IConversationManager mConversationManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing argument bundle makes getArguments() null and this line throws.
		dataList = (DataList) args.get("data");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		WxLog.d(TAG, "onCreateView: ");
		View view = inflater.inflate(R.layout.logistics_fragment_detail, container, false);
		mListView = (ListView)view.findViewById(R.id.logistics_listview);
		// The ArrayList copy constructor throws if getLogisticsNodeList() returns null.
		List<LogisticsNodeList> nodeList = new ArrayList<LogisticsNodeList>(dataList.getLogisticsNodeList());
		// This reverses a copy, so the list held by dataList keeps its order across onCreateView
		// calls.
		Collections.reverse(nodeList);
		mAdapter = new LogisticsDetailFragmentAdapter(getActivity(), nodeList);
		mListView.setAdapter(mAdapter);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		
		// When a check fails, the view keeps whatever text the layout gives it; the title comes
		// from the first goods entry only.
		if(dataList.getGoodsList() != null && dataList.getGoodsList().size() > 0 && dataList.getGoodsList().get(0) != null && !TextUtils.isEmpty(dataList.getGoodsList().get(0).getAuctionTitle()) && !"null".equalsIgnoreCase(dataList.getGoodsList().get(0).getAuctionTitle())){
		TextView dTitle = (TextView)view.findViewById(R.id.logistics_title);
		dTitle.setText(dataList.getGoodsList().get(0).getAuctionTitle());
		}
		
		if(!TextUtils.isEmpty(dataList.getLogisticsCompany()) && !"null".equalsIgnoreCase(dataList.getLogisticsCompany())){
		TextView dCompany = (TextView)view.findViewById(R.id.logistics_company);
		dCompany.setText(dataList.getLogisticsCompany());
		}
		
		if(!TextUtils.isEmpty(dataList.getLogisticsAddress()) && !"null".equalsIgnoreCase(dataList.getLogisticsAddress())){
		TextView dAdress = (TextView)view.findViewById(R.id.logistics_adress);
		dAdress.setText(dataList.getLogisticsAddress());
		}
		if(!TextUtils.isEmpty(dataList.getMailNo()) && !"null".equalsIgnoreCase(dataList.getMailNo())){
		TextView dNumber = (TextView)view.findViewById(R.id.logistics_number);
		dNumber.setText(dataList.getMailNo());
		// A long press copies the mail number to the clipboard under the label "logisticsNo" and
		// shows a toast; returning true consumes the press.
		dNumber.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
	            cm.setPrimaryClip(ClipData.newPlainText("logisticsNo", dataList.getMailNo()));
	            NotificationUtils.showToast("运单号码已复制", getActivity());
	            return true;
	        }
	    });
		}
		
		// The number travels to onClick in the button's tag, and the button is made visible only
		// here.
		if(!TextUtils.isEmpty(dataList.getServicePhone()) && !dataList.getServicePhone().equalsIgnoreCase("null")){
			Button callLogisticsBt = (Button)view.findViewById(R.id.call_logistics_company);
			callLogisticsBt.setVisibility(View.VISIBLE);
			callLogisticsBt.setTag(dataList.getServicePhone());
			callLogisticsBt.setOnClickListener(this);

		}
		if(!TextUtils.isEmpty(dataList.getSellerNick()) && !dataList.getSellerNick().equalsIgnoreCase("null")){
			Button devEvaluate = (Button)view.findViewById(R.id.chat_with_seller);
			devEvaluate.setVisibility(View.VISIBLE);
			// The whole DataList is the tag; onClick reads the seller nick and trade id from it.
			devEvaluate.setTag(dataList);
			devEvaluate.setOnClickListener(this);
		}
		List<GoodsList> goodsList = dataList.getGoodsList();

		if(goodsList!=null && goodsList.size()>0){
			// Goods are scanned from last to first and the first non-empty picture URL wins. For
			// example, with URLs only at indexes 0 and 1, index 1 is used. A cached bitmap is
			// shown at once, otherwise an async load starts; either way the loop stops after one
			// image.
			for(int i=goodsList.size()-1;i>=0; i--){
				String image = goodsList.get(i).getAuctionPictUrl();
				WxLog.d(TAG, "image:"+image);
				if(!TextUtils.isEmpty(image)){
					ImageView picImage = (ImageView)view.findViewById(R.id.logistics_pic);
					BitmapCache bitmapCache = BitmapCache.getInstance(2);
					Bitmap bitmap = bitmapCache.get(image);
					if(bitmap != null){
						picImage.setImageBitmap(bitmap);
						break;
					}
					AsyncLoadImageViewTask loaderTask = new AsyncLoadImageViewTask(bitmapCache, picImage, null , 4); 
					loaderTask.execute(image);
					break;
				}
			}
		}
		// The order row becomes clickable only when a trade id exists.
		if(!TextUtils.isEmpty(dataList.getTradeId())){
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.logistics_bill_msg_layout);
			relativeLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Returning here keeps the other branches from also running for this view.
		if(v.getId() == R.id.logistics_bill_msg_layout) {
			TBS.Adv.ctrlClicked("WangXin_LogisticsDetail", CT.Button, "LogisticsOrder");
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("action_param_flag", "order_id_action");
			intent.putExtra("order_id",dataList.getTradeId());
			startActivity(intent);
			return;

		}


		if (v.getId() == R.id.chat_with_seller) {
			// This local shadows the field but is the same object, since initView set the tag from
			// the field.
			DataList dataList = (DataList)v.getTag();
			if (dataList != null) {
				// 将卖家昵称转换为聊天账号
				String seller = dataList.getSellerNick();
				// A nick that passes isSupportP2PImAccount is converted with tbIdToHupanId; any
				// other nick gets the prefix from addCnhHupanPrefix.
				String sellerWangwangId= AccountUtils.isSupportP2PImAccount(seller) ? AccountUtils.tbIdToHupanId(seller) : AccountUtils.addCnhHupanPrefix(seller);
				TBS.Adv.ctrlClicked("WangXin_LogisticsDetail", CT.Button, "ContactSeller");
				mOrderId=dataList.getTradeId();
				// The callback is called directly, so its onError and onProgress never run from
				// this path.
				mCreateConversionResult.onSuccess(sellerWangwangId);
			}
		} else if (v.getId() == R.id.call_logistics_company) {
			String logisticsPhoneNumber = (String)v.getTag();
			// initView sets the tag only for a non-empty number that is not "null", so the toast
			// branch covers any other case.
			if (logisticsPhoneNumber != null && !logisticsPhoneNumber.equalsIgnoreCase("null")) {
				try {
					// ACTION_DIAL opens the dialer with the number filled in; if no app handles
					// it, the exception is only logged.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + logisticsPhoneNumber)));
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG, e);
				}
			} else {
				NotificationUtils.showToast(R.string.call_logistics_company_fail, getActivity());
			}
			// The click is recorded after the dial attempt, whatever its outcome.
			TBS.Adv.ctrlClicked("WangXin_LogisticsDetail", CT.Button, "ContactCustomerservice");
		}
	}

	private IWxCallback mCreateConversionResult = new IWxCallback() {

		@Override
		public void onError(int arg0, String arg1) {
		}

		@Override
		public void onProgress(int arg0) {
		}

		@Override
		public void onSuccess(Object... arg0) {
			// arg0[0] must be a String user id.
			String uid = (String) arg0[0];
			Intent intent = ChattingUtil.getP2PIntent(LogisticsDetailFragment.this.getActivity(), uid);
			intent.putExtra("orderid",mOrderId);
			// CLEAR_TOP finishes any activities above an existing chat activity in the task
			// instead of stacking another above them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			LogisticsDetailFragment.this.getActivity().startActivity(intent);
		}
	};

}
