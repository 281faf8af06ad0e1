/*
 * Result of deleting expressions, carrying only the id of the user it belongs to.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions;

/**
 * 删除表情的结果
 */
public class ResponseDeleteExpressions {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
