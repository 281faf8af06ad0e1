/*
 * Holds one page of FeedbackContent entries with a hasMore marker and a total count.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback;

import java.util.List;

public class FeedbackResponse {
    /**
     * Both markers are Strings, not boolean or number, so callers parse them; every field is null
     * until set.
     */
    private String hasMore;

    private String totalCount;

    private List<FeedbackContent> dataList;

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

    public List<FeedbackContent> getDataList() {
        return dataList;
    }

    public void setDataList(List<FeedbackContent> dataList) {
        this.dataList = dataList;
    }

}
