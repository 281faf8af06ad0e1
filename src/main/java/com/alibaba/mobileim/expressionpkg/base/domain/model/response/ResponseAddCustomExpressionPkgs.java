/*
 * Result of saving custom expression packages, carrying only the id of the user it belongs to.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

/**
 * 保存自定义表情包的结果
 */
public class ResponseAddCustomExpressionPkgs {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
