/*
 * A run of expressions read from a package, typed as IXExpression, with the id of the user they
 * were read for.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 表情包中的一段表情
 */
public class ResponseGetExpressions {
    private String userId;
    /**
     * Null until setList is called.
     */
    private List<IXExpression> list;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<IXExpression> getList() {
        return list;
    }

    public void setList(List<IXExpression> list) {
        this.list = list;
    }
}
