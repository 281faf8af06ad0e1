/*
 * Holds a goods item's numeric id and picture address for a collected shop, and is Serializable so
 * it can travel in an Intent or Bundle.
 */
package com.alibaba.mobileim.gingko.model.order;

import java.io.Serializable;

/**
 * A goods item shown for a collected shop.
 */
public class ColShopGoodsInfo implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long itemId;
	private String pic;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
