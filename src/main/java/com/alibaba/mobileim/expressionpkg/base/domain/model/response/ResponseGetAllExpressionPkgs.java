/*
 * All local expression packages of one user, stored as a typed list but handed out through a raw
 * List.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import java.util.List;

/**
 * 本地的全部表情包
 */
public class ResponseGetAllExpressionPkgs {
    /**
     * Public and settable, with no getter, so readers access the field directly.
     */
    public String userId;
    private List<ExpressionPkg> expressionPkgs;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The packages, read as ExpressionPkg or as IXExpressionPkg.
     */
    public List getExpressionPkgs() {
        return expressionPkgs;
    }

    public void setExpressionPkgs(List<ExpressionPkg> expressionPkgs) {
        this.expressionPkgs = expressionPkgs;
    }
}
