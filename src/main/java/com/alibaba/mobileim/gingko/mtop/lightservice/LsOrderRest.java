/*
 * Order-flow calls for light services. getOrderDetail and confirmTradePay each build their biz
 * object from an id, wrap the caller's UI callback in a default callback, and start it through
 * MtopServiceManager.doAsynMtopApi. Both the pre-execute and the database hooks are empty, so
 * nothing is stored or broadcast here.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.TradeDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;

/**
 * 关于轻应用交易流程的接口
 */
public class LsOrderRest {

    public static void getOrderDetail(long orderId, OnAsyncMtopUICallback<TradeDetail> uiOnAsyncMtopUICallback){
        GetOrderDetail biz = new GetOrderDetail(orderId);

        OnAsyncMtopDefaultCallback<TradeDetail> defaultCallback = new OnAsyncMtopDefaultCallback<TradeDetail>(uiOnAsyncMtopUICallback) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(TradeDetail tradeDetail) {

            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz,defaultCallback);
    }

    /**
     * tradeId is passed to ConfirmTradePay as given, and the String result type comes from that
     * biz.
     */
    public static void confirmTradePay(long tradeId, OnAsyncMtopUICallback<String> asyncMtopUICallback){
        ConfirmTradePay biz = new ConfirmTradePay(tradeId);
        OnAsyncMtopDefaultCallback<String> defaultCallback = new OnAsyncMtopDefaultCallback<String>(asyncMtopUICallback) {
            @Override
            public void onPreExecute() {

            }

            @Override   
            public void onUpdateDB(String s) {

            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz,defaultCallback);
    }

}
