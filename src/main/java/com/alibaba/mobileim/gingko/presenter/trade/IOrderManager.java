package com.alibaba.mobileim.gingko.presenter.trade;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.order.Order;

public interface IOrderManager {
	/**
	 * 根据订单ID获取订单信息
	 * @param orderId 订单ID
	 * @param callback 回调
	 */
	void getOrderInfo(String orderId,IWxCallback callback);
	/**
	 * Stores the order so a later getOrderInfo with the same ID can read it back.
	 */
	void saveOrderInfo(Order order);
}
