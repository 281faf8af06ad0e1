/*
 * Carries the title, text, link, image url, local image path and type of one share. The strings
 * start as null.
 */
package com.alibaba.mobileim.gingko.sharesdk;

/**
 * 分享到微信朋友圈的内容；type 1 为荟聚，2 为问答
 */
public class ShareToWeixinTimelineData {

	private String title;
	private String content;
	private String linkUrl;
	private String imageUrl;
	private String localImagePath;
	/**
	 * Stays 0 until setType is called. The accessors below neither check nor change any value, so
	 * a type other than the ones listed is kept as given.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
