/*
 * Result of updating expressions, carrying only the id of the user it belongs to.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions;

/**
 * 更新表情的结果
 */
public class ResponseUpdateExpressions {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
