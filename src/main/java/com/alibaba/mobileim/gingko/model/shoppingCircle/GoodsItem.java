/*
 * A mutable bean describing one shared goods entry: its shop, topic and share ids, share and
 * social counters, the like, favourite and report flags, and display strings for picture, prices,
 * links and share time. Every field starts non-null, with strings as empty text and numbers as
 * zero, so a freshly built item can be read without null checks. The setters accept any value,
 * including null, and no method ties one field to another.
 */
package com.alibaba.mobileim.gingko.model.shoppingCircle;

public class GoodsItem {
	/**
	 * Ids and counters are primitive longs, so zero rather than null marks a value that was never
	 * set.
	 */
	private long shopId = 0;
	private long topicId = 0;
	private String shopName = "";
	private long shopShareCount = 0;
	private String summaryAvatar = "";
	private String summary = "";
	private long shareId = 0;
	/**
	 * Under the JavaBeans naming rule, the isLike and setLike pair exposes this flag as a property
	 * named like, and likewise isFav as fav and isReport as report.
	 */
	private boolean isLike = false;
	private long likeCount = 0;
	private boolean isFav = false;
	private long favCount = 0;
	
	private String pic = "";
	/**
	 * Both prices are kept as text and default to the string 0, so they hold whatever format they
	 * are given and are never parsed here.
	 */
	private String price = "0";
	private boolean isReport = false;
	private String discountPrice = "0";
	private String itemBuyUrl = "";
	private String description = "";
	private String redirectUrl = "";
	private String topicName = "";
	/**
	 * The share time is plain text as well; nothing in this class parses or orders it.
	 */
	private String shareTime = "";
	
	
	public long getShopId() {
		return shopId;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public long getTopicId() {
		return topicId;
	}
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public long getShopShareCount() {
		return shopShareCount;
	}
	public void setShopShareCount(long shopShareCount) {
		this.shopShareCount = shopShareCount;
	}
	public String getSummaryAvatar() {
		return summaryAvatar;
	}
	public void setSummaryAvatar(String summaryAvatar) {
		this.summaryAvatar = summaryAvatar;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public long getShareId() {
		return shareId;
	}
	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public long getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isFav() {
		return isFav;
	}
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public long getFavCount() {
		return favCount;
	}
	public void setFavCount(long favCount) {
		this.favCount = favCount;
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

	public boolean isReport() {
		return isReport;
	}
	public void setReport(boolean isReport) {
		this.isReport = isReport;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getItemBuyUrl() {
		return itemBuyUrl;
	}
	public void setItemBuyUrl(String itemBuyUrl) {
		this.itemBuyUrl = itemBuyUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isLike() {
		return isLike;
	}
	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public String getTopicName() {
		return topicName;
	}
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	public String getShareTime() {
		return shareTime;
	}
	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}
}
