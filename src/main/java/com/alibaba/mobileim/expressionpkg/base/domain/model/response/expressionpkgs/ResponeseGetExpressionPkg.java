/*
 * One expression package looked up by id, together with the id of the user it was read for; both
 * fields stay null until set.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

/**
 * 按 pid 读取的表情包
 */
public class ResponeseGetExpressionPkg {
    private String userId;
    private ExpressionPkg expressionPkg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    public void setExpressionPkg(ExpressionPkg expressionPkg) {
        this.expressionPkg = expressionPkg;
    }
}
