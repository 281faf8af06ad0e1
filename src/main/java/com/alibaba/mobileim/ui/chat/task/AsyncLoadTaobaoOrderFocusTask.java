/*
 * Loads one order by its id off the main thread and hands it to a listener. The id string is
 * parsed as a long and queried through the Mtop service with false as the first argument, then
 * queried again with true when the reply is null or has an empty biz order id. A usable order is
 * saved through the order manager and, in onPostExecute, cached in the caller's map under the
 * original id string.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.trade.IOrderManager;

import java.util.Map;

/**
 * 查询订单信息的异步任务
 * 
 */
public class AsyncLoadTaobaoOrderFocusTask extends
        AsyncTask<String, Void, Order> {

    private String mFocusId;

    private Map<String, Order> orderFocusMap;
    private OnRefreshOrderListener refreshListener;
    private IOrderManager mOrderManager;

    public AsyncLoadTaobaoOrderFocusTask(Map<String, Order> orderFocusMap,
            IOrderManager orderManager, OnRefreshOrderListener listener) {
        this.orderFocusMap = orderFocusMap;
        this.refreshListener = listener;
        mOrderManager = orderManager;
    }

    /**
     * params[0] 为需要查询的订单ID，必须设置
     */
    @Override
    protected Order doInBackground(String... params) {
        Order result = null;
        // Anything other than exactly one argument, or an id that does not parse as a long (for
        // example "abc" or a number beyond long range), yields null.
        if (params != null && params.length == 1) {
            mFocusId = params[0];

            long tid = 0;
            try {
                tid = Long.parseLong(mFocusId);
            } catch (Exception e) {
                return result;
            }
            result = MtopServiceManager.getInstance().queryOrderDetail(false,
                    tid, null);
            if (result == null
                    || (result != null && TextUtils.isEmpty(result
                            .getBizOrderId()))) {
                result = MtopServiceManager.getInstance().queryOrderDetail(
                        true, tid, null);
            }

            // An order without a biz order id is discarded here, so onPostExecute only ever sees a
            // valid order or null.
            if (result != null && !TextUtils.isEmpty(result.getBizOrderId())) {
                mOrderManager.saveOrderInfo(result);
            }else{
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Order result) {
        if (result != null && !TextUtils.isEmpty(result.getBizOrderId())) {
            orderFocusMap.put(mFocusId, result);
        }

        if (refreshListener != null) {
            refreshListener.refresh(result);
        }
        super.onPostExecute(result);
    }
    public interface OnRefreshOrderListener{
        public void refresh(Order result); 
    }

}
