/*
 * Mutable bean that DataList holds as visitorInfo. userStatus, tradeRecordId and fan are plain
 * Strings with getters and setters, and fan is text, not a boolean. additionalProperties is
 * created once; a repeated name overwrites the earlier value, and the getter returns the live map.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist;

import java.util.HashMap;
import java.util.Map;

public class VisitorInfo {

	/**
	 * 0-可能、1-已报名、2-不可以
	 **/
	private String userStatus;

	private String tradeRecordId;

	private String fan;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * 0-可能、1-已报名、2-不可以
	 * 
	 * @return userStatus 0-可能、1-已报名、2-不可以
	 **/
	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getTradeRecordId() {
		return tradeRecordId;
	}

	public void setTradeRecordId(String tradeRecordId) {
		this.tradeRecordId = tradeRecordId;
	}

	public String getFan() {
		return fan;
	}

	public void setFan(String fan) {
		this.fan = fan;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
}
