/*
 * Holds a single Data value, null until setData stores it.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter;

public class Mycenter {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
