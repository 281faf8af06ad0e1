/*
 * Binds a chat-list row that shows one order in focus. Each message's content is used as a key
 * into the shared order map, and the matching order fills the row's status, id, price, action
 * buttons and item rows. createConvertView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag, so handleConvertView must only be given views made by
 * createConvertView. Clicks are handled by the listeners passed in; this class attaches them and
 * stores the order or item id in view tags for them to read. When a key has no order, it is added
 * to the shared focus set and the row reports that it was not filled.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.ui.chat.ChattingFragment;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.OrderOpersationUtil;
import com.alibaba.mobileim.utility.OrderOpersationUtil.OpersationEnum;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderFocusViewManager {
    private Activity mContext;
    /**
     * Rows of the list. The position given to handleConvertView indexes this list, and each
     * message's content is the key into mTaobaoOrders.
     */
    private List<IMessage>  mMsgList;

    /**
     * Orders keyed by message content. This class only reads from the map.
     */
    private Map<String, Order> mTaobaoOrders;

    /**
     * Collects keys whose order was not found in mTaobaoOrders during binding; this class only
     * adds to it.
     */
    private Set<String> mTaobaoFocusOrderSet;

    /**
     * Only read here. A cached bitmap is shown when present, and nothing is loaded into the cache.
     */
    private BitmapCache bitmapCache;

    private OnClickListener logisticsClickListener;

    /**
     * Attached to the whole order area, the pay button and the confirm-receipt button. Each of
     * these views carries the Order under the focus_order_item_layout tag key.
     */
    private OnClickListener confirmOrderClickListener;

    /**
     * Told the status, completion time, categories and message time of every found order that is
     * bound.
     */
    private FocusChangeListener mFocusChangeListener;

    private OnClickListener notifyDeliveryClickListener;

    /**
     * unfoldChatGuide is called each time a found order is bound.
     */
    private ChattingFragment.ShowGuideCallback mGuideCallback;
    
    private OnClickListener goodsTradeClickListener;

    /**
     * Attached to each item's send icon, which carries the item id as its plain tag and true under
     * the order_send_url key.
     */
    private OnClickListener sendUrlClickListener;
    
    
    /**
     * Stores the references as given, so the list, map and set stay shared with the caller and
     * changes made there show up on the next bind.
     */
    public OrderFocusViewManager(Activity mContext, List<IMessage> msgList,
			Map<String, Order> taobaoOrders,
			Set<String> taobaoFocusOrderSet, BitmapCache bitmapCache,
			OnClickListener logisticsClickListener,
			OnClickListener confirmOrderClickListener,
			OnClickListener notifyDeliveryClickListener,
			FocusChangeListener changeListener,ChattingFragment.ShowGuideCallback guideCallback,OnClickListener goodsTradeClickListener, OnClickListener sendUrlClickListener){
		
		this.mContext = mContext;
		this.mMsgList = msgList;
		this.mTaobaoOrders = taobaoOrders;
		this.mTaobaoFocusOrderSet= taobaoFocusOrderSet;
		
		this.bitmapCache = bitmapCache;
		this.logisticsClickListener = logisticsClickListener;
		this.confirmOrderClickListener = confirmOrderClickListener;
		this.mFocusChangeListener = changeListener;
		this.notifyDeliveryClickListener = notifyDeliveryClickListener;
		this.mGuideCallback = guideCallback;
		this.goodsTradeClickListener = goodsTradeClickListener;
		this.sendUrlClickListener = sendUrlClickListener;
	}
    
	
    /**
     * Child views of one inflated row, looked up once in createConvertView so that binding does
     * not search the view tree again.
     */
    public static class ViewHolder {
        public RelativeLayout focusOrderItemLayout;
        public RelativeLayout focusOrderPriceLayout;
        public TextView itemId;

        public TextView orderStatusView;
        public TextView querylogiticsView;
        public TextView buyView;
        public TextView alertSendView;
        public TextView orderTotalPrice;
        public LinearLayout orderDetailInfosView;
        public TextView viewMoreView;
        public ImageView orderLineBottomView;
    }
    
    public View createConvertView(){
        View convertView = View.inflate(mContext, R.layout.chatting_detail_order_focus_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.focusOrderItemLayout = (RelativeLayout) convertView.findViewById(R.id.focus_order_item_layout);
        viewHolder.focusOrderPriceLayout = (RelativeLayout) convertView.findViewById(R.id.focus_order_price_layout);
        viewHolder.itemId = (TextView) convertView.findViewById(R.id.focus_order_id);

        viewHolder.orderTotalPrice = (TextView) convertView.findViewById(R.id.focus_total_price);
        viewHolder.orderDetailInfosView = (LinearLayout) convertView.findViewById(R.id.focus_order_detail_infos);
        viewHolder.viewMoreView = (TextView) convertView.findViewById(R.id.view_more);

        viewHolder.orderStatusView = (TextView) convertView.findViewById(R.id.focus_order_status);
        viewHolder.querylogiticsView = (TextView) convertView.findViewById(R.id.focus_order_logitics);
        viewHolder.buyView = (TextView) convertView.findViewById(R.id.focus_order_buy);
        viewHolder.alertSendView = (TextView) convertView.findViewById(R.id.focus_order_alert_send);
        viewHolder.orderLineBottomView = (ImageView) convertView.findViewById(R.id.order_line_bottom);
        // Saved before any binding changes the color, so a recycled row that was greyed out can
        // get the layout's own colors back.
        viewHolder.orderStatusView.setTag(R.id.focus_order_status, viewHolder.orderStatusView.getTextColors());
        // The layout's original top margin. handleConvertView puts it back for multi-item orders
        // after the single-item branch has overwritten it.
        viewHolder.focusOrderPriceLayout.setTag(R.id.focus_order_price_layout, ((RelativeLayout.LayoutParams) viewHolder.focusOrderPriceLayout.getLayoutParams()).topMargin);
        // The listener reads the order from the keyed tag that handleConvertView sets.
        viewHolder.focusOrderItemLayout.setOnClickListener(confirmOrderClickListener);
        // handleConvertView casts this tag back to ViewHolder.
        convertView.setTag(viewHolder);
        return convertView;
    }
    
    /**
     * Returns true only when an order is found and has at least one detail. A null or empty list,
     * or an out-of-range position, leaves the row untouched and still returns true. A missing
     * order, or an order with no details, returns false. Example: position 2 of 5 messages whose
     * content maps to an order with 3 details returns true after building 3 item rows.
     */
    public boolean handleConvertView(View convertView, int position){
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        boolean isDefaultSet = true;
        if(mMsgList != null && mMsgList.size() > 0){
            if(position >= 0 && position < mMsgList.size()) {
                IMessage msg = mMsgList.get(position);
                final String bizOrderGuid = msg.getContent();
                Order order = mTaobaoOrders.get(bizOrderGuid);
                if (order != null) {
                    // Categories stay 0 when the order has no details; otherwise they come from
                    // the first detail only.
                    int category = 0;
                    int leafCategory = 0;
                    List<OrderDetail> list = order.getOrderDetail();
                    if(!list.isEmpty() && list.size() > 0){
                        OrderDetail detail = list.get(0);
                        category = detail.getCategory();
                        leafCategory = detail.getLeafCategory();
                    }
                    holder.focusOrderItemLayout.setTag(R.id.focus_order_item_layout, order);
                    // Called on every bind of a found order, so scrolling a row back into view
                    // reports it again.
                    mFocusChangeListener.onOrderFocusChange(order.getStatusDesc(), order.getCompleteTime(), category, leafCategory, msg.getTime());
                    mGuideCallback.unfoldChatGuide();
                    // Closed and finished orders are greyed. Every other status restores the saved
                    // colors, because a recycled row may still be grey.
                    if(order.getStatusCode().equals(OrderOpersationUtil.OrderStatusEnum.CREATE_CLOSED_OF_TAOBAO.name()) || order
                            .getStatusCode().equals(OrderOpersationUtil.OrderStatusEnum.TRADE_FINISHED.name())){
                        holder.orderStatusView.setTextColor(mContext.getResources().getColor(R.color.order_grey_color));
                    }else{
                        holder.orderStatusView.setTextColor((ColorStateList) holder.orderStatusView.getTag(R.id.focus_order_status));
                    }
                    holder.orderStatusView.setText(order.getStatusDesc());
                    holder.itemId.setText(order.getBizOrderId());
                    holder.orderTotalPrice.setText(order.getPayPrice());

                    List<OpersationEnum> opersationList = OrderOpersationUtil
                            .getOpersationEnumByOrderStatus(order.getStatusCode());
                    // alertsend and pay both drive alertSendView, so if both are listed, the one
                    // that comes later wins. alertsend sets its own text and puts the bare
                    // bizOrderId in the plain tag. pay sets its own text and stores the order
                    // under the keyed tag. All buttons are hidden first and this loop makes the
                    // listed ones visible.
                    holder.alertSendView.setVisibility(View.GONE);
                    holder.querylogiticsView.setVisibility(View.GONE);
                    holder.buyView.setVisibility(View.GONE);
                    for(Enum<OpersationEnum> enumItem : opersationList){
                        if(enumItem.name().equals(OrderOpersationUtil.OpersationEnum.alertsend.name())){
                            holder.alertSendView.setText(OrderOpersationUtil.OpersationEnum.alertsend.getDesc());
                            holder.alertSendView.setVisibility(View.VISIBLE);
                            holder.alertSendView.setTag(order.getBizOrderId());
                            holder.alertSendView.setOnClickListener(notifyDeliveryClickListener);
                        }
                        else if(enumItem.name().equals(OrderOpersationUtil.OpersationEnum.pay.name())){
                            holder.alertSendView.setText(OrderOpersationUtil.OpersationEnum.pay.getDesc());
                            holder.alertSendView.setVisibility(View.VISIBLE);
                            holder.alertSendView.setTag(R.id.focus_order_item_layout, order);
                            holder.alertSendView.setOnClickListener(confirmOrderClickListener);
                        }else if(enumItem.name().equals(OrderOpersationUtil.OpersationEnum.querylogistics.name())){
                            holder.querylogiticsView.setVisibility(View.VISIBLE);
                            holder.querylogiticsView.setTag(order);
                            holder.querylogiticsView.setOnClickListener(logisticsClickListener);
                        }
                        // This is a separate if rather than part of the else-if chain above, so
                        // confirmreceipt is tested for every item. It drives buyView and stores
                        // the order under the keyed tag.
                        if(enumItem.name().equals(OrderOpersationUtil.OpersationEnum.confirmreceipt.name())){
                            holder.buyView.setVisibility(View.VISIBLE);
                            holder.buyView.setTag(R.id.focus_order_item_layout, order);
                            holder.buyView.setOnClickListener(confirmOrderClickListener);
                        }
                    }

                    // With no details, the existing item views, more button and margin are not
                    // touched, and the method reports false.
                    if(order.getOrderDetail().isEmpty()){
                        isDefaultSet = false;
                    }else{
                        final List<OrderDetail> orderDetails = order.getOrderDetail();

                        // With several items only the first is shown at first. The more button
                        // therefore starts closed (tag true), and the saved top margin is
                        // restored.
                        if(orderDetails.size() > 1){
                            holder.orderLineBottomView.setVisibility(View.VISIBLE);
                            ((RelativeLayout.LayoutParams) holder.focusOrderPriceLayout.getLayoutParams()).topMargin = (Integer) holder.focusOrderPriceLayout.getTag(R.id.focus_order_price_layout);
                            holder.viewMoreView.setText(R.string.view_more);
                            holder.viewMoreView.setVisibility(View.VISIBLE);
                            holder.viewMoreView.setTag(true);
                            // toggles the visibility of all order details after the first one
                            holder.viewMoreView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TextView viewMoreView = (TextView) v;
                                    // A tag of true means the extra items are hidden. Each click
                                    // flips the tag and swaps the label.
                                    boolean isClose = (Boolean) v.getTag();

                                    if (isClose) {
                                        // Starts at 1 because the first item row always stays
                                        // visible. The null check covers the case where the
                                        // container has fewer children than the detail list.
                                        for (int i = 1; i < orderDetails.size(); i++) {
                                            View detailView = holder.orderDetailInfosView.getChildAt(i);
                                            if (detailView != null) {
                                                detailView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        viewMoreView.setText(R.string.view_less);
                                        v.setTag(false);
                                    } else {
                                        for (int i = 1; i < orderDetails.size(); i++) {
                                            View detailView = holder.orderDetailInfosView.getChildAt(i);
                                            if (detailView != null) {
                                                detailView.setVisibility(View.GONE);
                                            }
                                        }
                                        viewMoreView.setText(R.string.view_more);
                                        v.setTag(true);
                                    }
                                }
                            });
                        }else{
                            // A single item gets no more button and no bottom line, and a fixed
                            // two-unit top margin replaces the saved one.
                            holder.viewMoreView.setVisibility(View.GONE);
                            holder.orderLineBottomView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.focusOrderPriceLayout.getLayoutParams();
                            params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_two_unit_margin);
                        }
                        // Item rows are rebuilt from scratch on every bind, so a recycled row
                        // never keeps another order's items.
                        holder.orderDetailInfosView.removeAllViews();
                        int index = 0;
                        for (OrderDetail orderDetail : orderDetails) {
                            View orderDetailView = View.inflate(mContext, R.layout.chatting_detail_focus_order_detail_item, null);
                            // Rows after the first start hidden, which matches the closed state of
                            // the more button.
                            if(index > 0){
                                orderDetailView.setVisibility(View.GONE);
                            }
                            ImageView itemPic = (ImageView) orderDetailView.findViewById(R.id.order_pic);
                            TextView orderPrice = (TextView) orderDetailView.findViewById(R.id.order_price);
                            TextView orderTitle = (TextView) orderDetailView.findViewById(R.id.order_title);
                            TextView orderNum = (TextView) orderDetailView.findViewById(R.id.order_num);
                            ImageView orderSendUrl = (ImageView) orderDetailView.findViewById(R.id.order_send_url);
                            
                            RelativeLayout picLayout = (RelativeLayout) orderDetailView.findViewById(R.id.order_pic_layout);
                            // goodsTradeClickListener reads the item id from this keyed tag.
                            picLayout.setTag(R.id.focus_goods_item_layout, orderDetail.getItemId());
                            picLayout.setOnClickListener(goodsTradeClickListener);
                            
                            // Both tags set below are read by sendUrlClickListener: the plain tag
                            // holds the item id, and the keyed tag holds true.
                            orderSendUrl.setTag(orderDetail.getItemId());
                            orderSendUrl.setTag(R.id.order_send_url, true);
                            orderSendUrl.setOnClickListener(sendUrlClickListener);
                            
                            // Only a bitmap already in the cache is shown. When it is missing, the
                            // freshly inflated item keeps the layout's own image.
                            String url = orderDetail.getPic();
                            if (!TextUtils.isEmpty(url)) {
                                Bitmap bitmapObject = bitmapCache.get(url);
                                if (bitmapObject != null) {
                                    itemPic.setImageBitmap(bitmapObject);
                                }
                            }
                            orderPrice.setText(orderDetail.getPrice());
                            String title = orderDetail.getTitle();
                            if (!TextUtils.isEmpty(title)) {
                                // Titles longer than 30 characters are cut to their first 30. For
                                // example, a 45-character title shows characters 0 to 29, with no
                                // marker added.
                                if (title.length() > 30) {
                                    title = title.substring(0, 30);
                                }
                                orderTitle.setText(title);
                            }

                            // The quantity is turned into a string and placed into the
                            // multiply_character format resource.
                            orderNum.setText(formatNumber("" + orderDetail.getQuantity()));
                            holder.orderDetailInfosView.addView(orderDetailView);
                            index++;
                       }
                    }
                } else {
                    // The key is recorded in the shared set, and the row's views are left as they
                    // were.
                    mTaobaoFocusOrderSet.add(bizOrderGuid);
                    isDefaultSet = false;
                }
            }
        }
        return isDefaultSet;
    
    }

    /**
     * Places the price into the rmb_character format resource with String.format.
     */
    private String formatRMB(String price) {
        return String.format(mContext.getResources().getString(
                R.string.rmb_character), price);
    }

    private String formatNumber(String quantity) {
        return String.format(mContext.getResources().getString(
                R.string.multiply_character), quantity);
    }
    /**
     * Places the date string into the create_date_format resource with String.format.
     */
    private String formatCreateDateStr(String createDate) {
        return String.format(mContext.getResources().getString(
                R.string.create_date_format), createDate);
    }
}
