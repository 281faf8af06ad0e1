/*
 * Holds one page of an activity's enroll list: the rows, plus hasMore and totalCount as raw
 * strings.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist;

import java.util.ArrayList;
import java.util.List;

public class Activityenrolllist {

    /**
     * Starts as an empty list, so getDataList is not null unless setDataList is given null.
     */
    private List<DataList> dataList = new ArrayList<DataList>();
    private String hasMore;
    private String totalCount;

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

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
