package com.alibaba.mobileim.gingko.presenter.trade;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;

public interface IGoodManager {
	/**
	 * 根据商品ID获取商品信息
	 * @param goodId 商品ID
	 * @param callback 回调
	 */
	void getGoodInfo(String goodId,IWxCallback callback);

	/**
	 * Stores the goods record so a later getGoodInfo with the same ID can read it back.
	 */
	void saveGoodInfo(GoodsDetailInfo goodInfo);
}
