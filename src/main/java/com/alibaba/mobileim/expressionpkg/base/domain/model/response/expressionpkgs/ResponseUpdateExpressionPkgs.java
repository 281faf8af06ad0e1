/*
 * Result of updating expression packages: the user id, an error description and a list of
 * packages.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import java.util.List;

/**
 * 更新表情包的结果
 */
public class ResponseUpdateExpressionPkgs {
    private String userId;
    private String errorDes;
    /**
     * A list of packages, reached through getmExpressionPkg and setmExpressionPkg.
     */
    private List<ExpressionPkg> mExpressionPkg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public List<ExpressionPkg> getmExpressionPkg() {
        return mExpressionPkg;
    }

    public void setmExpressionPkg(List<ExpressionPkg> mExpressionPkg) {
        this.mExpressionPkg = mExpressionPkg;
    }
}
