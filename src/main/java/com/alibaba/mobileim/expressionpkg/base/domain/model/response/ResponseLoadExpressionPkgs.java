/*
 * Public fields only; hasMore starts true, so a page reports more until whoever fills it sets the
 * flag to false.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import java.util.List;

/**
 * 一页商店表情包; gmtTime 是下一页的起点, hasMore 为 false 时没有下一页
 */
public class ResponseLoadExpressionPkgs {
    public String userId;
    public List<ExpressionPkg> list;
    public String gmtTime;
    public boolean hasMore = true;
}
