/*
 * A serializable goods entry inside a listed package, holding only the item's title and picture
 * address.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.list;

import java.io.Serializable;

/**
 * A goods item in a package of the list.
 */
public class PackageItem implements Serializable {

	private String itemTitle;
	private String itemPic;

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemPic() {
		return itemPic;
	}

	public void setItemPic(String itemPic) {
		this.itemPic = itemPic;
	}
}
