package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.constant.WXType;

public interface ITradeInfoCallback {

    void onOrderStatusChange(long id, String orderId, WXType.WxOrderStatus status);
}
