/*
 * Fills the rows of an order list from a list of Order objects, in one of two forms chosen by
 * OrderListActivity.isKeywordQuery(). In keyword mode a row shows only the first item's title with
 * the search keyword highlighted. In normal mode a row shows status, price, pay text, the first
 * title and a chat icon whose bitmap follows the seller's online status. Both modes show an item
 * count and the first item's picture. Tapping the chat icon reads the row's Order from the icon's
 * tag and asks the conversation manager for a peer chat with the seller; on success, mOrderId is
 * set and the shared callback mCreateConversionResult opens the chat carrying that order id.
 */
package com.alibaba.mobileim.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<Order> orders;
	/**
	 * Both chat bitmaps are decoded once in the constructor and shared by every row.
	 */
	private Bitmap onlineChat;
	private Bitmap offlineChat;
	private IConversationManager mConversationManager;
	/**
	 * Written by a click's success callback just before mCreateConversionResult reads it, so it
	 * holds the order id of the chat being opened.
	 */
	private String mOrderId;
	private IContactManager mContactManager;

	public OrderListAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
		onlineChat = BitmapFactory.decodeResource(context.getResources(), R.drawable.online_chat);
		offlineChat = BitmapFactory.decodeResource(context.getResources(), R.drawable.offline_chat);
		// With no account both managers stay null: getView then treats every seller as status 0,
		// and onClick records the click but opens no chat.
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account != null) {
			mConversationManager = account.getConversationManager();
			mContactManager = account.getContactManager();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return orders != null && position < orders.size() ? orders.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row inflates the layout and caches its views in a ViewHolder kept as the view's
		// tag; recycled rows reuse that holder and the click listener set here.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chat = (ImageView) convertView.findViewById(R.id.chat_with_seller);
			viewHolder.chat.setOnClickListener(this);
			viewHolder.price = (TextView) convertView.findViewById(R.id.order_price);
			viewHolder.orderTitle = (TextView) convertView.findViewById(R.id.order_item_title);
			viewHolder.orderTotalNum = (TextView) convertView.findViewById(R.id.order_total_num);
			viewHolder.orderTotalNumView = (TextView) convertView.findViewById(R.id.order_total_num_view);
			viewHolder.statusDesc = (TextView) convertView.findViewById(R.id.status_desc);
			viewHolder.orderItemPic = (ImageView) convertView.findViewById(R.id.order_item_pic);
			viewHolder.orderPayDesc = (TextView) convertView.findViewById(R.id.order_pay_desc);
			viewHolder.orderTitleMiddle = (TextView) convertView.findViewById(R.id.order_item_title_middle);
			viewHolder.orderPriceText = (TextView) convertView.findViewById(R.id.order_price_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (orders != null) {
			// Unlike getItem there is no bounds check; this relies on position being below
			// getCount().
			Order order = orders.get(position);
			if (order != null) {
				List<OrderDetail> details = order.getOrderDetail();
				if (OrderListActivity.isKeywordQuery()) {
					viewHolder.statusDesc.setVisibility(View.GONE);
					viewHolder.price.setVisibility(View.GONE);
					viewHolder.orderPayDesc.setVisibility(View.GONE);
					viewHolder.chat.setVisibility(View.GONE);				
					viewHolder.orderTitle.setVisibility(View.GONE);
					viewHolder.orderPriceText.setVisibility(View.GONE);
					if (details != null && details.size()>0) {
						OrderDetail detail = details.get(0);
						// The matcher is given the highlight colour, the raw title and the current
						// keyword, and its result is set as the text.
						viewHolder.orderTitleMiddle.setText(PinYinMatchHelper.matcherSearchTitle(context.getResources().getColor(
								R.color.wxcolor_search_keyword), detail.getTitle(), OrderListActivity.getItemKeyword()));
					} else {
						viewHolder.orderTitleMiddle.setText("");
					}
				} else {
					viewHolder.orderTitleMiddle.setVisibility(View.GONE);
					viewHolder.statusDesc.setText(order.getStatusDesc());
					// The pay price is appended after a yuan sign.
					viewHolder.price.setText("￥"+order.getPayPrice());
					viewHolder.orderPayDesc.setText(order.getPayDesc());
					String sellerId=order.getSellerNick();
					IWxContact contact=null;
					// Status stays 0 when there is no contact manager or no contact for the seller
					// nick.
					int status = 0;
					if (mContactManager != null) {
						contact = mContactManager.getContact(sellerId);
					}
					if (contact != null) {
						status = contact.getOnlineStatus();
					}
					// Only status 1 shows the offline bitmap; any other value, including the
					// default 0, shows the online one. The tag is set in both branches so a
					// recycled icon always carries this row's order.
					if (status == 1) {
						viewHolder.chat.setTag(order);
						viewHolder.chat.setImageBitmap(offlineChat);
					} else {
						viewHolder.chat.setImageBitmap(onlineChat);
						viewHolder.chat.setTag(order);
					}
					if (details != null && details.size()>0) {
						OrderDetail detail = details.get(0);
						// In normal mode the title is parsed as HTML, while keyword mode passes
						// the raw title to the matcher.
						viewHolder.orderTitle.setText(Html.fromHtml(detail.getTitle()));
					} else {
						viewHolder.orderTitle.setText("");
					}
				}
				// The count label appears only for more than one detail; for example, 3 details
				// give "3件商品". orderTotalNum is hidden in both branches.
				if (details != null && details.size()>1) {
					int num = details.size();
					viewHolder.orderTotalNum.setVisibility(View.GONE);
					viewHolder.orderTotalNumView.setText(num+"件商品");
					viewHolder.orderTotalNumView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.orderTotalNum.setVisibility(View.GONE);
					viewHolder.orderTotalNumView.setVisibility(View.GONE);
				}
				// Clearing first stops a recycled row from showing the previous order's picture
				// while loading or when the URL is empty.
				viewHolder.orderItemPic.setImageDrawable(null);
				if (details != null && details.size()>0) {
					try {
						String url = details.get(0).getPic();
						if (!TextUtils.isEmpty(url)) {
							if (!url.startsWith("http:") && !url.startsWith("https:")) {
								url = "http:" + url;
							}
							new AsyncLoadImageViewTask(BitmapCache.getInstance(2),
									viewHolder.orderItemPic, null).execute(url);
						}
					} catch (RejectedExecutionException e) {
						// When the loader's executor rejects the task, the error is rethrown only
						// in debug builds; otherwise the picture stays empty.
						if (IMChannel.DEBUG) {
							throw new WXRuntimeException(e.getMessage());
						}
					}
				}
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView orderItemPic, chat;
		TextView orderTitle, orderPriceText, orderTotalNum, orderTotalNumView, price, statusDesc, orderPayDesc, orderTitleMiddle;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_with_seller) {
			TBS.Adv.ctrlClicked("WangXin_PayedGoods", CT.Button,
					"Light");
			// The tag was set in getView to the row's Order.
			Order order = (Order)v.getTag();
			// Each click's callback puts its own order id into the field just before the shared
			// callback reads it, so a second click cannot change the first chat's order id.
			final String orderId = order.getBizOrderId();
			if (mConversationManager != null) {
				mConversationManager.createP2PConversation(order.getSellerNick(), new IWxCallback() {
					@Override
					public void onError(int arg0, String arg1) {
						// Errors and progress go to the shared callback, whose handlers do
						// nothing.
						mCreateConversionResult.onError(arg0, arg1);
					}

					@Override
					public void onProgress(int arg0) {
						mCreateConversionResult.onProgress(arg0);
					}

					@Override
					public void onSuccess(Object... arg0) {
						mOrderId = orderId;
						mCreateConversionResult.onSuccess(arg0);
					}
				});
			}
		}
	}
	
	/**
	 * Opens the chat once a conversation exists. arg0[0] must be the seller's user id as a String.
	 * The order id is passed both as the "orderid" extra and inside an EServiceContact whose
	 * params hold the order id and referrer "wx".
	 */
	private IWxCallback mCreateConversionResult = new IWxCallback(){

		@Override
		public void onError(int arg0, String arg1) {
		}

		@Override
		public void onProgress(int arg0) {
		}

		@Override
		public void onSuccess(Object... arg0) {
			String uid = (String) arg0[0];
			Intent intent = ChattingUtil.getP2PIntent(context, uid);
			intent.putExtra("orderid",mOrderId);
			HashMap<String, String> params = new HashMap<String, String>();  
				params.put("orderId", mOrderId);  
				params.put("referrer", "wx");  
				// The contact is built from the short form of the uid, and changeToMainAccount is
				// turned off.
				EServiceContact eserviceContact = new EServiceContact(AccountUtils.getShortUserID(uid));
				eserviceContact.changeToMainAccount = false;
				eserviceContact.setEserviceParam(params);
				intent.putExtra("eservicecontact", eserviceContact);
				context.startActivity(intent);
		}
	};

}
