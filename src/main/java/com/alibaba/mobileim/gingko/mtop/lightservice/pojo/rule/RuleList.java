/*
 * Holds one page of rule results: a list of DataList entries, a hasMore marker kept as text, and a
 * map of extra named properties.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleList {
	/**
	 * Starts as an empty list, so getDataList is non-null unless setDataList is given null.
	 */
	private List<DataList>dataList=new ArrayList<DataList>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	private String hasMore;
	/**
	 * @return The dataList
	 */
	public List<DataList> getDataList() {
		return dataList;
	}

	/**
	 * @param dataList The dataList
	 */
	public void setDataList(List<DataList> dataList) {
		this.dataList = dataList;
	}


	public String getHasMore() {
		return hasMore;
	}

	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}
	

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * Writes into the same map that getAdditionalProperties returns; a repeated name replaces its
	 * earlier value.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
}
