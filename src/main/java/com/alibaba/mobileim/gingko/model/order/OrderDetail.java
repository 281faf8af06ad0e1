/*
 * Holds one item of an order: its id, title, picture, price, quantity, SKU description and
 * category numbers. It is Serializable because Order parcels its item list with Java
 * serialization, so these objects cross screens in serialized form.
 */
package com.alibaba.mobileim.gingko.model.order;

import java.io.Serializable;

/**
 * One item of an order.
 */
public class OrderDetail implements Serializable {

	/**
	 * Order reads its items with readSerializable. If the class changes in an incompatible way and
	 * this number does not change, reading old data can fail.
	 */
	private static final long serialVersionUID = 1L;

	private String bizOrderId;
	private String itemId;
	private String title;
	private String pic;
	/**
	 * Kept as the text the server sent. The total for a line is not computed here from price and
	 * quantity.
	 */
	private String price;
	private int quantity;
	private String skuDesc;
	/**
	 * Plain int codes, stored without validation; 0 means not set.
	 */
	private int category;
	private int leafCategory;

	public void setBizOrderId(String bizOrderId) {
		this.bizOrderId = bizOrderId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSkuDesc() {
		return skuDesc;
	}

	public void setSkuDesc(String skuDesc) {
		this.skuDesc = skuDesc;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getLeafCategory() {
		return leafCategory;
	}

	public void setLeafCategory(int leafCategory) {
		this.leafCategory = leafCategory;
	}
}
