/*
 * Holds one page of banner entries: a list of DataList items, a hasMore marker kept as a String,
 * and a map that collects extra name/value pairs through setAdditionalProperty, where a repeated
 * name overwrites the earlier value.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerList {
    /**
     * Starts empty so callers can iterate before anything is set, though setDataList may still
     * store null here.
     */
    private List<DataList> dataList = new ArrayList<>();
    private String hasMore;
    private Map<String, Object> additionalProperties = new HashMap<>();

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

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
