/*
 * Request parameter that adds a single dsId to the shared BaseHttpParam fields.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;

public class DeseCommonParam extends BaseHttpParam {

    private long dsId;

    public long getDsId() {
        return dsId;
    }

    public void setDsId(long dsId) {
        this.dsId = dsId;
    }
}
