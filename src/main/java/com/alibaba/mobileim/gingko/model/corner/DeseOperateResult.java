/*
 * Serializable result of an operation on a post, carrying only its dsId and lastModified.
 */
package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

import java.io.Serializable;

public class DeseOperateResult implements IKeepClassForProguard, Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private long dsId;
    private long lastModified;

    /**
     * @return the dsId
     */
    public long getDsId() {
        return dsId;
    }

    /**
     * @param dsId the dsId to set
     */
    public void setDsId(long dsId) {
        this.dsId = dsId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

}
