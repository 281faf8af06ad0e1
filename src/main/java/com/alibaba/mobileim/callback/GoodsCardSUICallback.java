package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;

import java.util.List;

/**
 * The screen that shows a shop's goods cards: told when the list is loaded and when the detail of
 * one card is.
 */
public interface GoodsCardSUICallback {

    void onShowGoodsListDataRsp(String shopId, List<GoodsItemBean> goodsItemBeanList, boolean success, String title);

    void onFinishLoadItemDetail(int position, GoodsItemBean goodsItemBean, boolean success);
}
