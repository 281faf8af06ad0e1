package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

/**
 * One step of a package's trace: when, and what happened.
 */
public class FullTraceDetail {

	private String time;
	private String standerdDesc;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStanderdDesc() {
		return standerdDesc;
	}

	public void setStanderdDesc(String standerdDesc) {
		this.standerdDesc = standerdDesc;
	}
}
