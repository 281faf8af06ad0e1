/*
 * Plain public fields with no accessors; GetExpressionPkgDetail hands the same object to both its
 * success and its error callback.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import java.util.List;

/**
 * 表情包详情; suc 为 false 时 errorTip 说明原因
 */
public class ResponseGetExpressionPkgDetail {
    public String userId;
    public boolean suc;
    public String errorTip;
    public ExpressionPkg expressionPkg;
    public List list;
}
