package com.alibaba.mobileim.gingko.model.corner;

import com.alibaba.mobileim.gingko.model.base.BaseHttpParam;

/**
 * Asks for the comments of one post by page, or, with dsId 0, for the comments that others left
 * on the user's own posts after minTime.
 */
public class QueryCommentParam extends BaseHttpParam {

    private long dsId;

    private int pageNo;

    private long minTime;

    public void setDsId(long dsId) {
        this.dsId = dsId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }
}
