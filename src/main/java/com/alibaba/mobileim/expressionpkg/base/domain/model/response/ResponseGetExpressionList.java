/*
 * Expressions read from a downloaded package's folder; GetUserExpressions wraps this object on
 * both its success and its error path.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;

import java.util.List;

/**
 * 表情包目录中的表情
 */
public class ResponseGetExpressionList {
    private List<Expression> list;

    public List<Expression> getList() {
        return list;
    }

    public void setList(List<Expression> list) {
        this.list = list;
    }
}
