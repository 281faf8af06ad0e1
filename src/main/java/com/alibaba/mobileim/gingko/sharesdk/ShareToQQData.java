/*
 * Carries the title, text, link, image url and local image path of one share. Each field starts as
 * null.
 */
package com.alibaba.mobileim.gingko.sharesdk;

/**
 * 分享到QQ的内容
 */
public class ShareToQQData {

	private String title;
	private String content;
	private String linkUrl;
	private String imageUrl;
	private String localImagePath;

	/**
	 * Each getter returns exactly what its setter last stored. No value is checked or changed on
	 * the way in.
	 */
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
}
