/*
 * Holds a list of DataList entries, each an id and name pair, behind a plain getter and setter.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget;

import java.util.List;

public class Categoryget {

    private List<DataList> dataList;

    public List<DataList> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataList> dataList) {
        this.dataList = dataList;
    }
}
