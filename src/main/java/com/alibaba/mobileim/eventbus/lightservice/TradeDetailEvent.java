/*
 * Bundles a trade record id with its user, front and payment status strings, the wapPaymentUrl and
 * a feed count; every field is a String, including the count, so any numeric use needs parsing
 * first.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 告知订单详情页关于交易的信息，用于后续操作的判断。
 *
 */
public class TradeDetailEvent {

    public String tradeRecordId;
    public String userStatus;
    public String frontStatus;
    public String paymentStatus;

    public String wapPaymentUrl;

    public String feedCount;

    public TradeDetailEvent(String tradeRecordId, String userStatus, String frontStatus,
            String paymentStatus, String wapPaymentUrl, String feedCount) {

        this.tradeRecordId = tradeRecordId;
        this.userStatus = userStatus;
        this.frontStatus = frontStatus;
        this.paymentStatus = paymentStatus;
        this.wapPaymentUrl = wapPaymentUrl;
        this.feedCount = feedCount;
    }
}
