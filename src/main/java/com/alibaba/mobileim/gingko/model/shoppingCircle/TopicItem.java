/*
 * A mutable bean for one shopping topic: its id, name, image and redirect links, online and
 * offline times kept as text, and several counters. Every field starts as an empty string or zero,
 * so reads need no null checks unless a setter stores null.
 */
package com.alibaba.mobileim.gingko.model.shoppingCircle;

public class TopicItem {
	/**
	 * The online and offline times are stored as given text; this class never parses or compares
	 * them.
	 */
	private String onlineTime = "";
	private long items = 0;
	private String imageUrl = "";
	private long itemPublish = 0;
	private String name = "";
	private long topicId = 0;
	/**
	 * Counters are primitive longs that default to zero; nothing here keeps them consistent with
	 * each other.
	 */
	private long activeCount = 0; 
	private String offlineTime = "";
	private String redirectUrl = "";
	private long shareCount = 0;
	/**
	 * incrShareCount is stored apart from shareCount; no code here adds one to the other.
	 */
	private long incrShareCount = 0;
	public String getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}
	public long getItems() {
		return items;
	}
	public void setItems(long items) {
		this.items = items;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public long getItemPublish() {
		return itemPublish;
	}
	public void setItemPublish(long itemPublish) {
		this.itemPublish = itemPublish;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getTopicId() {
		return topicId;
	}
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
	public long getActiveCount() {
		return activeCount;
	}
	public void setActiveCount(long activeCount) {
		this.activeCount = activeCount;
	}
	public String getOfflineTime() {
		return offlineTime;
	}
	public void setOfflineTime(String offlineTime) {
		this.offlineTime = offlineTime;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public long getShareCount() {
		return shareCount;
	}
	public void setShareCount(long shareCount) {
		this.shareCount = shareCount;
	}
	
	public long getIncrShareCount() {
		return incrShareCount;
	}
	public void setIncrShareCount(long incrShareCount) {
		this.incrShareCount = incrShareCount;
	}
	
	
}
