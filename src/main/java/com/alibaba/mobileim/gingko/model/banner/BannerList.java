/*
 * Holds one page of banner results as parsed from JSON: the banner entries, a more-pages flag kept
 * as a string, and a map for any extra named values.
 */
package com.alibaba.mobileim.gingko.model.banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerList {

	public List<DataList> getDataList() {
		return dataList;
	}

	public void setDataList(List<DataList> dataList) {
		this.dataList = dataList;
	}

	public String getHasMore() {
		return hasMore;
	}

	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Starts as an empty list, so getDataList returns non-null unless setDataList is given null.
	 */
	private List<DataList> dataList = new ArrayList<DataList>();
	private String hasMore;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * Returns the live map, so callers' changes affect this object.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
