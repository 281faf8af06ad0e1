/*
 * Result of inserting expression packages; it carries only the user id and has no error field.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs;

/**
 * 插入表情包的结果
 */
public class ResponseInsertExpressionPkgs {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
