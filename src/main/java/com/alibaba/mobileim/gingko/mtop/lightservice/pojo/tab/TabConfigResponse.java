/*
 * Top-level reply for tab configuration: a result code, a timestamp and a list of TabConfigData
 * entries.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab;

import java.util.List;

/**
 * 响应的top结构
 *
 */
public class TabConfigResponse {
	private String reCode;
	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	private long timeStamp;
	/**
	 * Null until setDataList is called.
	 */
	private List<TabConfigData> dataList;
	
	public String getReCode() {
		return reCode;
	}
	public void setReCode(String reCode) {
		this.reCode = reCode;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public List<TabConfigData> getDataList() {
		return dataList;
	}
	public void setDataList(List<TabConfigData> dataList) {
		this.dataList = dataList;
	}
	
}
