/*
 * Binds each OrderDetail line of one order to a list row, showing its title as HTML, quantity, SKU
 * text, unit price and thumbnail, and lets the user forward an item. Rows reuse a ViewHolder kept
 * in the view tag. Each bound row's forward button carries its item id as its tag and uses this
 * adapter as its click listener. A click wraps an item link built from that id in a Message and
 * starts friend selection with a share action.
 */
package com.alibaba.mobileim.ui.order;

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
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 订单详情ListView adapter
 */
public class OrderDetailAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity activity;
	private Order order;
	/**
	 * Resource format string that takes the quantity; it is used only when the quantity is above
	 * one.
	 */
	private String detailItemNum;

	private static class ViewHolder {
		View forward;
		TextView orderTitle;
		TextView orderTotalNum;
		TextView orderItemSku;
		ImageView orderItemDetailPic;
		TextView price;
		View orderPriceSingle;
	}

	public OrderDetailAdapter(Activity act, Order iOrder) {
		activity = act;
		order = iOrder;
		detailItemNum = activity.getResources().getString(R.string.order_detail_item_num);
	}

	@Override
	public int getCount() {
		// A null order or a null detail list counts as zero rows.
		if (null != order && null != order.getOrderDetail()) {
			return order.getOrderDetail().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		if (null != order && null != order.getOrderDetail()
				&& arg0 < order.getOrderDetail().size()) {
			return order.getOrderDetail().get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and cached only for new rows; recycled rows take the holder back from
		// the tag.
		if (null == convertView) {
			convertView = View.inflate(activity, R.layout.order_detail_item, null);
			holder = new ViewHolder();
			holder.forward = convertView.findViewById(R.id.forward);
			holder.price = (TextView) convertView.findViewById(R.id.order_detail_price);
			holder.orderTitle = (TextView) convertView.findViewById(R.id.order_detail_item_title);
			holder.orderTotalNum = (TextView) convertView.findViewById(R.id.order_detail_total_num);
			holder.orderItemSku = (TextView) convertView.findViewById(R.id.order_item_sku);
			holder.orderItemDetailPic = (ImageView) convertView.findViewById(R.id.order_detail_item_pic);
			holder.orderPriceSingle = convertView.findViewById(R.id.order_price_single);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != order && null != order.getOrderDetail()) {
			List<OrderDetail> odList = order.getOrderDetail();
			// A position past the end of the list returns the row unbound.
			if (null == odList || position >= odList.size()) {
				return convertView;
			}
			OrderDetail od = odList.get(position);
			holder.orderTitle.setText(Html.fromHtml(od.getTitle()));
			// Forward is hidden for a missing item id or "0", yet the tag is always reset, so a
			// recycled row never keeps the previous item's id.
			if (TextUtils.isEmpty(od.getItemId()) ||TextUtils.equals(od.getItemId(),"0")) {
				holder.forward.setVisibility(View.GONE);
			}else{
				holder.forward.setVisibility(View.VISIBLE);
			}
			holder.forward.setTag(od.getItemId());
			holder.forward.setOnClickListener(this);
			// Quantity 3 shows the format string filled with 3; a quantity of 1 or less hides the
			// count view.
			if (od.getQuantity() > 1) {
				String totalNumString = String.format(detailItemNum, od.getQuantity());
				holder.orderTotalNum.setText(totalNumString);
				holder.orderTotalNum.setVisibility(View.VISIBLE);
			} else {
				holder.orderTotalNum.setVisibility(View.GONE);
			}
			holder.orderItemSku.setText(od.getSkuDesc());
			if(!TextUtils.isEmpty(od.getPrice())){
				// Same prefix rule as the header price; an empty price hides both the price and
				// its label.
				if(od.getPrice().contains("￥")){
					holder.price.setText(od.getPrice());
				}else{
					holder.price.setText("￥"+od.getPrice());
				}
				holder.orderPriceSingle.setVisibility(View.VISIBLE);
				holder.price.setVisibility(View.VISIBLE);
			}else{
				holder.orderPriceSingle.setVisibility(View.GONE);
				holder.price.setVisibility(View.GONE);
			}
			String icon = od.getPic();
			if (!TextUtils.isEmpty(icon)) {
				if(!icon.startsWith("http:") && !icon.startsWith("https:")){
					icon = "http:"+icon;
				}
				// A new load task is started on every bind, sharing the cache instance and
				// targeting this row's image view.
				AsyncLoadImageViewTask loadImageViewTask = new AsyncLoadImageViewTask(
				BitmapCache.getInstance(2), holder.orderItemDetailPic, null, 4);
				loadImageViewTask.execute(icon);
			} else {
				// Clearing the image stops a recycled row from showing the previous item's
				// picture.
				holder.orderItemDetailPic.setImageDrawable(null);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View arg0) {
		TBS.Adv.ctrlClicked("WangXin_OrderDetail", CT.Button, "Forward");
		UTWrapper.controlClick("Page_WangXin_Profile_ShopProfile_MyOrder", 
				"Page_WangXin_Profile_ShopProfile_MyOrder_Transmit");
		// The tag holds the item id that getView set for this row.
		forwardItem((String) arg0.getTag());
	}
	
	private void forwardItem(String itemId) {
		// An empty id does nothing; otherwise the message content is the item page link with the
		// id appended, subtype 0, and the author is taken from the current account's getLid.
		if(!TextUtils.isEmpty(itemId)){
			Intent intent = new Intent(activity, SelectFriendsActivity.class);
			BaseActivity.setMyAction(intent, "SHARETAOBAOITEM_order");
			StringBuilder builder = new StringBuilder();
			builder.append("http://item.taobao.com/item.htm?id=")
					.append(itemId);
			Message message = new Message();
			message.setSubType(0);
			message.setContent(builder.toString());
			message.setAuthorId(WangXinApi.getInstance().getAccount()
					.getLid());
			intent.putExtra("message", message);
			activity.startActivity(intent);
		}
	}
}
