/*
 * Holds a shop's summary for a wap shop page: its id, title, picture, province and city, mall
 * flag, rank and counts. Every value is kept as a string, just as it arrived, so callers parse any
 * numbers or flags themselves.
 */
package com.alibaba.mobileim.gingko.model.order;

/**
 * Shop information for a wap shop page.
 */
public class ShopInfo {

	private String id;
	private String title;
	private String picUrl;
	private String prov;
	private String city;
	/**
	 * A string, not a boolean, so callers must compare the text themselves; null means it was
	 * never set.
	 */
	private String isMall;
	private String rankType;
	/**
	 * Kept as text. A caller that needs a number must parse it and handle null or text that is not
	 * a number.
	 */
	private String rankNum;
	private String productCount;
	private String collectorCount;
	/**
	 * The underscore in the name is carried into the accessor names, so a mapper working by name
	 * sees the same spelling.
	 */
	private String shopDSRScore_sellerGoodPercent;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIsMall() {
		return isMall;
	}

	public void setIsMall(String isMall) {
		this.isMall = isMall;
	}

	public String getRankType() {
		return rankType;
	}

	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	public String getRankNum() {
		return rankNum;
	}

	public void setRankNum(String rankNum) {
		this.rankNum = rankNum;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getCollectorCount() {
		return collectorCount;
	}

	public void setCollectorCount(String collectorCount) {
		this.collectorCount = collectorCount;
	}

	public String getShopDSRScore_sellerGoodPercent() {
		return shopDSRScore_sellerGoodPercent;
	}

	public void setShopDSRScore_sellerGoodPercent(String shopDSRScore_sellerGoodPercent) {
		this.shopDSRScore_sellerGoodPercent = shopDSRScore_sellerGoodPercent;
	}
}
