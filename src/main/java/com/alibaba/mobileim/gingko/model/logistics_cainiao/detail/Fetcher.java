package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

/**
 * Who sent the package; the wangwang id lets the buyer chat with the seller.
 */
public class Fetcher {

	private String wangwangId;

	public String getWangwangId() {
		return wangwangId;
	}

	public void setWangwangId(String wangwangId) {
		this.wangwangId = wangwangId;
	}
}
