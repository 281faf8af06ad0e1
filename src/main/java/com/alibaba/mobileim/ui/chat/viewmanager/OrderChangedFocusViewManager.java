/*
 * Builds and fills list rows for order-price-change messages whose content is a business order id.
 * createConvertView inflates the row and stores a ViewHolder as its tag, and handleConvertView
 * reads it back and looks the id up in the shared order map. A missing order has its id queued in
 * the shared set and makes the call return false. A found order gets the changed-price text
 * written, and the Order is attached to the pay button for the confirm listener.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.order.Order;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 有关订单变更的focus的管理类
 */
public class OrderChangedFocusViewManager {
    /**
     * 上下文对象
     */
    private Activity mContext;
    /**
     * 消息列表
     */
    private List<IMessage> mMsgList;
    /**
     * 订单关注的ItemId聊表
     */
    private Set<String> mTaobaoFocusOrderSet;
    /**
     * 订单关注明细map
     */
    private Map<String, Order> mTaobaoOrders;

    /**
     * Handles clicks on the pay button of every row.
     */
    private OnClickListener confirmOrderClickListener;

    public OrderChangedFocusViewManager(Activity context, List<IMessage> msglist,
                                        Map<String, Order> taobaoOrdersMap,
                                        Set<String> taobaoFocusOrderIdSet, OnClickListener orderClickListener) {
        mContext = context;
        mMsgList = msglist;
        mTaobaoFocusOrderSet = taobaoFocusOrderIdSet;
        mTaobaoOrders = taobaoOrdersMap;
        confirmOrderClickListener = orderClickListener;
    }


    public View createConvertView() {
        View convertView = View.inflate(mContext, R.layout.chatting_detail_order_changed_item, null);
        ViewHolder holder = new ViewHolder();
        holder.orderChangedContentView = (TextView) convertView.findViewById(R.id.focus_order_changed_content);
        holder.focusOrderPayView = (TextView) convertView.findViewById(R.id.focus_order_pay);
        holder.focusOrderPayView.setOnClickListener(confirmOrderClickListener);
        // Marks the click source under the pay-button key.
        holder.focusOrderPayView.setTag(R.id.focus_order_pay, "focus_order_pay");
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * True when the row was filled or the position lies outside the list; false only when the
     * order is not yet in the map.
     */
    public boolean handleConvertView(View convertView, int position) {
        boolean isOrderUpdated = true;
        ViewHolder orderViewHolder = (ViewHolder) convertView.getTag();
        if (mMsgList != null && mMsgList.size() > 0 && (position >= 0 && position < mMsgList.size())) {
            IMessage iMessage = mMsgList.get(position);
            String bizOrderId = iMessage.getContent();
            Order order = mTaobaoOrders.get(bizOrderId);
            if (order == null) {
                isOrderUpdated = false;
                // Set membership keeps repeated binds of an unloaded row from queuing the id
                // twice.
                mTaobaoFocusOrderSet.add(bizOrderId);
            } else {
                // The format resource takes the order id, then the pay price, as its two
                // arguments.
                String content = String.format(mContext.getResources().getString(R.string.order_price_changed_content),
                        order.getBizOrderId(), order.getPayPrice());
                orderViewHolder.orderChangedContentView.setText(content);
                // The whole Order rides on the pay button under the item-layout key, for the
                // confirm listener to read on click.
                orderViewHolder.focusOrderPayView.setTag(R.id.focus_order_item_layout, order);
            }
        }
        return isOrderUpdated;
    }


    public static class ViewHolder {
        public TextView orderChangedContentView;
        public TextView focusOrderPayView;
    }
}
