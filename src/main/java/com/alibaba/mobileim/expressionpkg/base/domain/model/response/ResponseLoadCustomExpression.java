/*
 * User id, error text and expressions of a custom expression operation; DeleteCustomExpression
 * hands this object to both its success and its error callback.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 自定义表情的读取或保存结果
 */
public class ResponseLoadCustomExpression {
    private String userId;
    private String errorDes;
    /**
     * Holds the IXExpression interface type, not a concrete expression class.
     */
    private List<IXExpression> list;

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

    public List<IXExpression> getList() {
        return list;
    }

    public void setList(List<IXExpression> list) {
        this.list = list;
    }
}
