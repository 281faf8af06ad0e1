/*
 * Result of deleting expression packages: the user id and an error description, whose accessors
 * are named getmErrorDes and setmErrorDes.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs;

/**
 * 删除表情包的结果
 */
public class ResponseDeleteExpressionPkgs {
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

    public void setmErrorDes(String mErrorDes) {
        this.mErrorDes = mErrorDes;
    }
}
