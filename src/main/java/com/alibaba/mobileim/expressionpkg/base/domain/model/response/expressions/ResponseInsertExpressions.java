/*
 * Result of inserting expressions; mErrorDes is written through setErrorDes but read through
 * getmErrorDes.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions;

/**
 * 插入表情的结果; 失败时 mErrorDes 说明原因
 */
public class ResponseInsertExpressions {
    private String userId;
    private String mErrorDes;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getmErrorDes() {
        return mErrorDes;
    }

    public void setErrorDes(String mErrorDes) {
        this.mErrorDes = mErrorDes;
    }
}
