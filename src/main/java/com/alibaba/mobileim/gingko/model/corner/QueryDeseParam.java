package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;

/**
 * Asks for one page of posts: the newest (type 2), or those older than lastModified (type 1).
 */
public class QueryDeseParam extends BaseHttpParam {

    private int type;

    private long lastModified;

    private int pageSize;

    public void setType(int type) {
        this.type = type;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
