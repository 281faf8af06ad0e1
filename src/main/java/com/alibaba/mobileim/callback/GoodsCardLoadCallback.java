package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;

import java.util.List;

/**
 * Receives the goods cards loaded for a self-help menu item: the raw response, then the parsed
 * goods with their collection state.
 *
 * @param <P> the parameters the load was asked with
 * @param <R> the raw response data
 */
public interface GoodsCardLoadCallback<P, R> {

    P getGoodsCardLoadParams();

    void onHandleGoodsCardLoadRspData(R rspData, boolean success);

    void onHandleGoodsCardLoadRspData(List<GoodsItemBean> goodsItemBeanList, boolean success);
}
