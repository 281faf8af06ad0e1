/*
 * Shows bought orders one per row with a status title, item count, price, time, a picture and a
 * chat icon, taking the item title and picture from the first order detail. The chat icon carries
 * the seller id in its tag and uses one listener attached when the row is inflated. onClick logs
 * the tap and opens a one-to-one chat with that seller.
 */
package com.alibaba.mobileim.adapter;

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

import com.alibaba.mobileim.ChattingDetailActivity;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.Order;
import com.alibaba.mobileim.model.OrderDetail;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountFormatter;
import unnamed.ImageWorker;
import unnamed.OrderListHolder;

/**
 * 已买到的宝贝页面中宝贝列表适配器
 */

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * Raw list whose entries getView casts to Order; null counts as empty.
	 */
	private List orders;
	/**
	 * Both chat icons are decoded once in the constructor and shared by every row.
	 */
	private Bitmap onlineChat;
	private Bitmap offlineChat;
	private String itemNum;
	private ImageWorker mImageWorker;

	public OrderListAdapter(Context context, List orders, ImageWorker imageWorker) {
		this.context = context;
		this.orders = orders;
		onlineChat = BitmapFactory.decodeResource(context.getResources(),R.drawable.online_chat);
		offlineChat = BitmapFactory.decodeResource(context.getResources(),R.drawable.offline_chat);
		itemNum = context.getResources().getString(R.string.order_detail_item_num);
		this.mImageWorker = imageWorker;
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Checks the upper bound only; returns null past the end or with no list.
		return (orders != null && position < orders.size()) ? orders.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		OrderListHolder holder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.order_list_item, null);
			holder = new OrderListHolder(null);
			holder.chatWithSeller = (ImageView)view.findViewById(R.id.chat_with_seller);
			// The listener is attached once per inflated view, so a recycled row only needs a new
			// seller tag.
			holder.chatWithSeller.setOnClickListener(this);
			holder.price = (TextView) view.findViewById(R.id.order_price);
			holder.title = (TextView) view.findViewById(R.id.order_item_title);
			holder.totalNum = (TextView) view.findViewById(R.id.order_total_num);
			holder.statusDesc = (TextView) view.findViewById(R.id.status_desc);
			holder.pic = (ImageView) view.findViewById(R.id.order_item_pic);
			holder.payDesc=(TextView) view.findViewById(R.id.order_pay_desc);
			view.setTag(holder);
			view.setEnabled(false);
		} else {
			holder = (OrderListHolder) view.getTag();
		}
		if (orders != null) {
			Order order = (Order)orders.get(position);
			if (order != null) {
				holder.statusDesc.setText(order.getTitle());
				List<OrderDetail> details = order.getDetails();
				// The count label appears only for more than one detail: 3 details format itemNum
				// with 3, while 0 or 1 hide it.
				if(details != null && details.size() > 1){
					int detail_num = details.size();
					String text = String.format(itemNum,detail_num);
					holder.totalNum.setText(text);
					holder.totalNum.setVisibility(View.VISIBLE);
				}else{
					holder.totalNum.setVisibility(View.GONE);
				}
				
				// The price field shows the order's getStatus value behind a yuan sign, and
				// payDesc shows getCreateTime.
				holder.price.setText("￥"+order.getStatus());
				holder.payDesc.setText(order.getCreateTime());
				// Title and picture come from the first detail. An order without details clears
				// both.
				if(details != null && details.size()>0){
					OrderDetail firstDetail = details.get(0);
					holder.title.setText(Html.fromHtml(firstDetail.getTitle()));
				}else{
					holder.title.setText("");
				}
				
				//设置买卖联系人id
				String payTime = order.getPayTime();
				// The seller id comes from getExtra, falling back to getPayTime when that is
				// empty.
				String sellerId = order.getExtra();
				if(TextUtils.isEmpty(sellerId)){
					sellerId = payTime;
				}
				//设置图标
					int loginState = order.getCount();
					// getCount selects the icon: 0 shows the online icon and any other value the
					// offline one. The tag is always set to this row's seller.
					holder.chatWithSeller.setTag(sellerId);
					if(loginState == 0){
						holder.chatWithSeller.setImageBitmap(onlineChat);
					}else{
						holder.chatWithSeller.setImageBitmap(offlineChat);
					}
					// With no details the picture is cleared so a recycled row keeps no old image.
					if(details != null && details.size()>0){
						OrderDetail firstDetail = details.get(0);
						mImageWorker.load(firstDetail.getPicUrl(), holder.pic);
					}else{
						holder.pic.setImageDrawable(null);
					}
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		TBS.Page.ctrlClicked("已买到的宝贝" ,CT.Button, "点击旺旺亮灯人数");
		// Reads the seller id that getView put in the tag.
		String sellerId = (String)v.getTag();
		Intent intent = new Intent(context,ChattingDetailActivity.class);
		// CLEAR_TOP brings an open chat screen lower in the stack forward and closes those above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ArrayList<String> roomUserIds = new ArrayList<String>();
		// The id is shortened and then expanded to full form, and used both as the conversation id
		// and as the only room member.
		String fullId = AccountFormatter.toFullId(AccountFormatter.toShortId(sellerId));
		intent.putExtra("conversationId",fullId);
		roomUserIds.add(fullId);
		intent.putStringArrayListExtra("roomUserIds", roomUserIds);
		intent.putExtra("realBack", true);
		context.startActivity(intent);
	}
}
