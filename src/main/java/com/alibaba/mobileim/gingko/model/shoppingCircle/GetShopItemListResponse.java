package com.alibaba.mobileim.gingko.model.shoppingCircle;

import java.util.List;

/**
 * One page of a seller's items, as the shop item search answers it.
 */
public class GetShopItemListResponse {
	private List<ShoppingItem> itemsArray;

	public List<ShoppingItem> getItemsArray() {
		return itemsArray;
	}
}
