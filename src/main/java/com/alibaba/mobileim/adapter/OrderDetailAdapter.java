/*
 * Lists the line items of one order, giving each row a background by its place in the list along
 * with its title, price, SKU, quantity and picture. Each row's forward control carries the item id
 * in its tag; onClick logs the tap and opens the friend picker to share that item's page link.
 */
package com.alibaba.mobileim.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WxFriendsActivity;
import com.alibaba.mobileim.model.Order;
import com.alibaba.mobileim.model.OrderDetail;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

import unnamed.ImageWorker;
import unnamed.OrderDetailHolder;

public class OrderDetailAdapter extends BaseAdapter implements View.OnClickListener{
	private Activity activity;
	private Order order;
	private String detailItemNum;
	private ImageWorker imageWorker;
	/**
	 * imageWorker may be null, in which case no pictures are loaded; the item-count format string
	 * is read once here.
	 */
	public OrderDetailAdapter(Activity activity,Order order,ImageWorker imageWorker){
		this.activity = activity;
		this.order = order;
		this.imageWorker = imageWorker;
		detailItemNum = activity.getResources().getString(R.string.order_detail_item_num);
	}
	@Override
	public int getCount() {
		
		return (order != null && order.getDetails() != null) ? order.getDetails().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end or when the order has no details.
		return (order != null && order.getDetails() != null 
				&& position < order.getDetails().size()) ? order.getDetails().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.order_detail_item, null);
			holder = new OrderDetailHolder(null);
			holder.forward=convertView.findViewById(R.id.forward);
			holder.price=(TextView)convertView.findViewById(R.id.order_detail_price);
			holder.title=(TextView)convertView.findViewById(R.id.order_detail_item_title);
			holder.totalNum=(TextView)convertView.findViewById(R.id.order_detail_total_num);
			holder.sku=(TextView)convertView.findViewById(R.id.order_item_sku);
			holder.pic=(ImageView)convertView.findViewById(R.id.order_detail_item_pic);
			convertView.setTag(holder);
		}else{
			holder = (OrderDetailHolder)convertView.getTag();
		}
		if (order != null && order.getDetails() != null) {
			List<OrderDetail> details = order.getDetails();
			if (details != null && position < details.size()) {
				// Background by place: a single detail uses the single style, and with three
				// details rows 0, 1 and 2 get the top, middle and bottom styles.
				if (position == 0 && details.size() == 1) {
					convertView.setBackgroundResource(R.drawable.setting_single_bg);
				} else if (position == 0 && details.size() > 1) {
					convertView.setBackgroundResource(R.drawable.setting_list_top_bg);
				} else if (position == details.size() - 1) {
					convertView.setBackgroundResource(R.drawable.setting_list_bottom_bg);
				} else {
					convertView.setBackgroundResource(R.drawable.setting_list_mid_bg);
				} 
				OrderDetail item = details.get(position);
				// Titles may hold HTML markup, so they are rendered through Html.fromHtml.
				holder.title.setText(Html.fromHtml(item.getTitle()));
				holder.forward.setTag(item.getItemId());
				holder.forward.setOnClickListener(this);
				// The count label shows only above 1, formatted from the order_detail_item_num
				// string; a quantity of 0 or 1 hides it.
				if(item.getCount()>1){
					String text = String.format(detailItemNum,item.getCount());
					holder.totalNum.setText(text);
					holder.totalNum.setVisibility(View.VISIBLE);
				}else{
					holder.totalNum.setVisibility(View.GONE);
				}
				holder.sku.setText(item.getSku());
				// The price is shown as the raw value behind a yuan sign.
				holder.price.setText("￥" + item.getPrice());
				if(imageWorker != null){
					imageWorker.load(item.getPicUrl(), holder.pic);
				}
			}
		}
		return convertView;
	}
	@Override
	public void onClick(View v) {
		TBS.Page.ctrlClicked("订单详情" ,CT.Button, "转发按钮1");
		String itemId = (String)v.getTag();
		// The tag was set in getView to the row's item id.
		forwardItem(itemId);
	}
	private void forwardItem(String itemId){
		// An empty or null id opens nothing; otherwise the share intent carries the item page URL
		// built from the id.
		if(!TextUtils.isEmpty(itemId)){
			Intent intent = new Intent(activity,WxFriendsActivity.class);
			intent.setAction("SHARETAOBAOITEM_order");
			StringBuilder url = new StringBuilder();
			url.append("http://item.taobao.com/item.htm?id=").append(itemId);
			intent.putExtra("share_itemurl", url.toString());
			activity.startActivity(intent);
		}
	}
}
