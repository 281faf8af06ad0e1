package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's logistics, and how many there are in all.
 */
public class LogisticsList implements Serializable {

    private int totalCount;
    private List<LogisticsListItem> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<LogisticsListItem> getDataList() {
        return dataList;
    }
}
