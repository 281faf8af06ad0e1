/*
 * Holds one tab configuration: its TabConfigItem list plus start and end times and minimum and
 * maximum versions, all stored as raw strings.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab;

import java.util.List;

public class TabConfigData {
	/**
	 * Left unset, so getItems returns null until setItems is called.
	 */
	private List<TabConfigItem> items;
	/**
	 * Nothing here parses or compares these values.
	 */
	private String startTime;
	private String minVersion;
	private String endTime;
	private String maxVersion;
	
	
	public List<TabConfigItem> getItems() {
		return items;
	}
	public void setItems(List<TabConfigItem> items) {
		this.items = items;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getMinVersion() {
		return minVersion;
	}
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMaxVersion() {
		return maxVersion;
	}
	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}
	
}
