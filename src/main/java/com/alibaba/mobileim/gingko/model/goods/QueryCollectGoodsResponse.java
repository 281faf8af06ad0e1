/*
 * Holds one page of TaobaoItem results with a flag for whether more remain and a start value for
 * the next query, kept as a string. Every field keeps its default until set.
 */
package com.alibaba.mobileim.gingko.model.goods;

import java.util.List;

public class QueryCollectGoodsResponse {

    /**
     * Stays null until setResultList is called; the getter returns the stored list itself.
     */
    private List<TaobaoItem> resultList;

    private boolean hasMore;

    /**
     * Passed through as text; nothing here parses or checks it.
     */
    private String nextStartTime;

    public List<TaobaoItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<TaobaoItem> resultList) {
        this.resultList = resultList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextStartTime() {
        return nextStartTime;
    }

    public void setNextStartTime(String nextStartTime) {
        this.nextStartTime = nextStartTime;
    }
}
