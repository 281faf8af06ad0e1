/*
 * Request parameter that adds a minTime long to the shared BaseHttpParam fields.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;

public class QueryRedFlagParam extends BaseHttpParam {

    private long minTime;

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

}
