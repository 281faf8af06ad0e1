/*
 * Caches a summary of each order in the trade provider's orders table for one EgoAccount: its
 * completion time, status text and first detail's categories. It also deletes orders on the server
 * through an MTOP request. getOrderInfo reads one row in an AsyncTask and answers through
 * IWxCallback on the UI thread. saveOrderInfo writes on the caller's thread, and deleteOrder is
 * static, so it needs no instance.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.model.order.OrderOpResult;
import com.alibaba.mobileim.gingko.model.provider.WXTradeConstract;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.DeleteOrderBiz;

import java.util.ArrayList;
import java.util.List;

public class OrderManager implements IOrderManager {

	protected OrderManager(Context context, EgoAccount egoAccount) {
		mContext = context;
		mEgoAccount = egoAccount;
	}

	@Override
	public void getOrderInfo(final String orderId, final IWxCallback callback) {
		new AsyncTask<Void, Void, Order>() {

			@Override
			protected Order doInBackground(Void... voids) {
				Order order = null;
				// query
				Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(
						mContext,
						Uri.withAppendedPath(WXTradeConstract.Orders.CONTENT_URI, mEgoAccount.getID()),
						new String[] { "order_category", "order_leaf_category",
								"order_complete_time", "order_id", "order_status_desc" }, "order_id=?",
						new String[] { orderId }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// The row is turned into an Order holding exactly one OrderDetail, because
						// the table keeps only one pair of category columns per order.
						order = new Order();
						order.setBizOrderId(orderId);
						order.setCompleteTime(cursor.getString(cursor.getColumnIndex("order_complete_time")));
						order.setStatusDesc(cursor.getString(cursor.getColumnIndex("order_status_desc")));
						List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
						OrderDetail detail = new OrderDetail();
						detail.setCategory(cursor.getInt(cursor.getColumnIndex("order_category")));
						detail.setLeafCategory(cursor.getInt(cursor.getColumnIndex("order_leaf_category")));
						orderDetails.add(detail);
						order.setOrderDetail(orderDetails);
					}
					cursor.close();
				}
				return order;
			}

			@Override
			protected void onPostExecute(Order order) {
				super.onPostExecute(order);
				if (callback != null) {
					if (order != null) {
						callback.onSuccess(order);
					} else {
						// No row, or a null cursor, gives error code 0 with an empty message.
						callback.onError(0, "");
					}
				}
			}
		}.execute();
	}

	@Override
	public void saveOrderInfo(Order order) {

		ContentValues values = new ContentValues();
		values.put("order_id", order.getBizOrderId());
		values.put("order_complete_time", order.getCompleteTime());
		values.put("order_status_desc", order.getStatusDesc());
		// Only the first detail is stored; with a null or empty detail list the category columns
		// are not put at all. Example: an order with three details saves only detail 0's category
		// and leaf category, and getOrderInfo later rebuilds the order with that one detail.
		if (order.getOrderDetail() != null && order.getOrderDetail().size() > 0) {
			OrderDetail orderDetail = (OrderDetail) order.getOrderDetail().get(0);
			values.put("order_category", orderDetail.getCategory());
			values.put("order_leaf_category", orderDetail.getLeafCategory());
		}
		DataBaseUtils.replaceValue(mContext, WXTradeConstract.Orders.CONTENT_URI, mEgoAccount.getID(), values);
	}

    /**
     * 删除交易订单
     *
     */
    public static void deleteOrder(String orderId, final OnAsyncMtopUICallback<OrderOpResult> callback) {
        DeleteOrderBiz biz = new DeleteOrderBiz(orderId);
        // onUpdateDB and onPreExecute are left empty, so this method itself changes no local order
        // row; the caller's callback is passed to the wrapper's constructor.
        OnAsyncMtopDefaultCallback<OrderOpResult> mtopCallback = new OnAsyncMtopDefaultCallback<OrderOpResult>(callback) {
            @Override
            public void onUpdateDB(OrderOpResult result) {
            }

            @Override
            public void onPreExecute() {
            }
        };
        // The request is issued asynchronously, so this method returns before the server answers.
        MtopServiceManager.getInstance().doAsynMtopApi(biz, mtopCallback);
    }


	private Context mContext;

	private EgoAccount mEgoAccount;
}
