/*
 * Contract for an account's trade features: order-change listener registration, the stored
 * clothing size, and access to the goods, order and phrase managers.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import com.alibaba.mobileim.gingko.model.trade.ITradeClothingSize;

public interface ITradeManager {

	void addListener(ITradePresenter.ITradeListener tradeListener);

	void removeListener(ITradePresenter.ITradeListener tradeListener);

	void clearListener();

	ITradeClothingSize getTradeSize();

	void updateClothingSize(ITradeClothingSize clothingSize);

	IGoodManager getGoodManager();

	IOrderManager getOrderManager();

	ITradePhraseManager getTradePhraseManager();
}
