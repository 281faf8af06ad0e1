/*
 * Holds one parsed page of the buyer list: the LsBuyList rows, whether more pages follow, and the
 * total count. getBuyList fills it from the server reply.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyList;

import com.alibaba.mobileim.gingko.model.lightservice.LsBuyList;

import java.util.List;

public class BuyListResponse {

    /**
     * Null until set. getBuyList always sets a list, which may be empty.
     */
    private List<LsBuyList> mLsBuyList;
    /**
     * A boolean here, while the other list pages keep hasMore as a string.
     */
    private boolean hasMore;
    private String totalCount;

    public List<LsBuyList> getmLsBuyList() {
        return mLsBuyList;
    }

    public void setmLsBuyList(List<LsBuyList> mLsBuyList) {
        this.mLsBuyList = mLsBuyList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
