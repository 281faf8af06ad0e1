package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import java.io.Serializable;
import java.util.List;

/**
 * The logistics detail of a trade: one entry per package.
 */
public class LogisticsDetail implements Serializable {

    private List<DataList> dataList;

    public List<DataList> getDataList() {
        return dataList;
    }
}
