/*
 * Holds a list of ServantActItem with a total count and a hasMore flag. The list is kept by
 * reference and is null until set, while the count starts at 0 and the flag at false.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList;

import java.util.List;

public class ServantActListResponse {

    private List<ServantActItem> dataList;
    private int totalCount;
    private boolean hasMore;

    public List<ServantActItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ServantActItem> dataList) {
        this.dataList = dataList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
