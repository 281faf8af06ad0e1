package com.alibaba.mobileim.ui.notifymsg;

/**
 * An image of a notify template.
 */
public class ImageTag {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
