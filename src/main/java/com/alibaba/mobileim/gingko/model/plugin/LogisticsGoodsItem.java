package com.alibaba.mobileim.gingko.model.plugin;

/**
 * A goods item of a logistics package.
 */
public class LogisticsGoodsItem {

	private String name;
	private String imageUrl;

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
