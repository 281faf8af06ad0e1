/*
 * Fetches the first page of orders for a seller in the background and passes the list, which may
 * be null, to a listener from onPostExecute.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;

import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;

public class AsyncLoadTaobaoShopOrderTask extends AsyncTask<String, Void, OrderList> {

	private OnRefreshListener<OrderList> onRefreshListener;
	public AsyncLoadTaobaoShopOrderTask(OnRefreshListener<OrderList> onRefreshListener){
		this.onRefreshListener = onRefreshListener;
	}
	@Override
	protected OrderList doInBackground(String... users) {
		// users must hold at least one element, or this throws ArrayIndexOutOfBoundsException.
		// Each prefix is removed at most once, at its first occurrence, so "cntaobaoshop" becomes
		// "shop".
		String orderUserId  = users[0];
			//去掉阿里系id现有的前缀，然后作为卖家昵称查询订单
        orderUserId = orderUserId.replaceFirst("cnhhupan", "").replaceFirst("cntaobao", "").replaceFirst("cnalichn", "")
            .replaceFirst("enaliint", "");
		OrderList orderList = MtopServiceManager.getInstance().queryOrderListBySellerNick(
				orderUserId, 1);		
		return orderList;
	}
	
	@Override
	protected void onPostExecute(OrderList result) {
		if(onRefreshListener != null){
			onRefreshListener.onRefresh(result);
		}
		super.onPostExecute(result);
	}

}
