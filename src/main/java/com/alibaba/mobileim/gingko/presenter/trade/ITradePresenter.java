/*
 * Declares the listener that is told when a trade's order status changes for a shop.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import com.alibaba.mobileim.channel.constant.WXType;

public interface ITradePresenter {

	public interface ITradeListener {

		void onOrderChange(long tradeId, String tradeShopId, WXType.WxOrderStatus tradeOrderStatus);

	}

}
