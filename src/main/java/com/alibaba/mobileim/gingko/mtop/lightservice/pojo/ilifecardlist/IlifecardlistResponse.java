/*
 * Plain holder for a card list result: the cards, whether more exist, and a total count kept as
 * text. Unlike the CardData it carries, it has no Parcel support, and its list is null until it is
 * set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import java.util.List;

public class IlifecardlistResponse{

    private boolean hasMore;
    private List<CardData> cardDataList; //卡片内容列表
    private String totalCount; //总条数

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<CardData> getCardDataList() {
        return cardDataList;
    }

    public void setCardDataList(List<CardData> cardDataList) {
        this.cardDataList = cardDataList;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

}
