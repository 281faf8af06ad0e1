/*
 * One custom expression package that was read or updated, paired with the id of the user it
 * belongs to.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;

/**
 * 读取或更新的自定义表情包
 */
public class ResponseGetCustomExpressionPkg {
    private String userId;
    /**
     * Typed as CustomExpressionPkg, not ExpressionPkg, so only custom packages fit here.
     */
    private CustomExpressionPkg expressionPkg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CustomExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    public void setExpressionPkg(CustomExpressionPkg expressionPkg) {
        this.expressionPkg = expressionPkg;
    }
}
