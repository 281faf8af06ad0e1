/*
 * A serializable goods row with id, title, picture, price text and a time value. It also keeps a
 * selected flag, so a selection travels with the item.
 */
package com.alibaba.mobileim.gingko.model.goods;

import java.io.Serializable;

/**
 * A goods item from the collection or the footprints.
 */
public class TaobaoItem implements Serializable {

	/**
	 * Keep at 1 so that items serialized earlier can still be read back after the fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String itemId;
	private String title;
	private String pic;
	/**
	 * The price is stored as text and never parsed here.
	 */
	private String price;
	private long time;
	/**
	 * Defaults to false and is changed only through setSelected.
	 */
	private boolean selected;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
