/*
 * Carries one activity entry: its BaseInfo plus edit and enroll flags, counts, fee and status, all
 * kept as strings. A static helper turns a JSON string into a Location through JSONWrapper.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

public class ServantActItem {
	private BaseInfo baseInfo;
	/**
	 * Flags and counts are strings rather than booleans or numbers, so callers must interpret them
	 * themselves.
	 */
	private String canEdit;
	private String canEnroll;
	private String enrollCount;
	
	private String fanCount;
	private String fee;//费用
	private String frontStatus;//状态
	public String getCanEnroll() {
		return canEnroll;
	}

	public void setCanEnroll(String canEnroll) {
		this.canEnroll = canEnroll;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}

	public String getEnrollCount() {
		return enrollCount;
	}

	public void setEnrollCount(String enrollCount) {
		this.enrollCount = enrollCount;
	}

	public String getFanCount() {
		return fanCount;
	}

	public void setFanCount(String fanCount) {
		this.fanCount = fanCount;
	}

	public String getFrontStatus() {
		return frontStatus;
	}

	public void setFrontStatus(String frontStatus) {
		this.frontStatus = frontStatus;
	}

	public BaseInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(BaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}
	/**
	 * Needs no instance. Any exception thrown while parsing is caught and dropped, so a malformed
	 * string yields null instead of an error, and callers must check for null before using the
	 * result.
	 */
	public static Location getLocationFromString(String location) {
		Location locationData = null;
		try {
			locationData = JSONWrapper.fromJson(location, Location.class);
		} catch (Exception e) {// 解析失败时返回 null
		}
		return locationData;
	}
}
