/*
 * Holds what a barcode lookup returns: the barcode, a keyword, a title, a picture address, and
 * online and offline strings. It is Serializable, so it can be stored or passed in a Bundle as one
 * object.
 */
package com.alibaba.mobileim.gingko.model.order;

import java.io.Serializable;

/**
 * An item found by a scanned barcode.
 */
public class BarcodeSearchItem implements Serializable {

	/**
	 * Fixed at 1 so that data written by Java serialization can still be read after a change. A
	 * change that breaks compatibility should raise this number.
	 */
	private static final long serialVersionUID = 1L;

	private String barcode;
	private String keyword;
	private String title;
	private String pic;
	/**
	 * Kept as raw strings and not as booleans or numbers, so callers must interpret the text
	 * themselves.
	 */
	private String online;
	private String offline;

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getOffline() {
		return offline;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}
}
