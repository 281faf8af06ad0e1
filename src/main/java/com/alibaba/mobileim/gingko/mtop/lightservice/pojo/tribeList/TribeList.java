/*
 * Holds a list of DataList entries and a hasMore value that is kept as a String rather than a
 * boolean, so it reads as text and is null until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList;

import java.util.List;

public class TribeList {

    private List<DataList> dataList;
    private String hasMore;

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
}
