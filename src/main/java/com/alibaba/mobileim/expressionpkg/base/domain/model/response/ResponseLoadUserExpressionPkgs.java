/*
 * Packages a user has downloaded, with that user's id; both fields are public and also have
 * setters, and the list has a getter.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import java.util.List;

/**
 * 用户已下载的表情包
 */
public class ResponseLoadUserExpressionPkgs {
    public String userId;
    public List<ExpressionPkg> list;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ExpressionPkg> getList() {
        return list;
    }

    public void setList(List<ExpressionPkg> list) {
        this.list = list;
    }
}
