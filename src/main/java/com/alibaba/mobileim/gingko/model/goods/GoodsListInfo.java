/*
 * Collects GoodsInfo entries together with a total count that is set on its own and never derived
 * from the list's size.
 */
package com.alibaba.mobileim.gingko.model.goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsListInfo {

    private int totalResult;
    private List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

    public int getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    /**
     * Returns the live list, not a copy, so callers' changes show up here; it is never null.
     */
    public List<GoodsInfo> getGoodsList() {
        return goodsList;
    }

    /**
     * Appends in call order and accepts null and duplicate entries.
     */
    public void addGoods(GoodsInfo item){
        this.goodsList.add(item);
    }
}
