/*
 * Answers IXExpressionPkgCore by building a new DAO on every call, so two calls never share an
 * instance and callers may hold each one independently.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import com.alibaba.mobileim.expressionpkg.datasource.dao.CustomExpressionPkgDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgMainDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgShopDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionPkgUnionDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionShopDao;
import com.alibaba.mobileim.expressionpkg.datasource.dao.ExpressionUnionDao;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgCore;

/**
 * The expression package tables that WXProvider adds to the account database.
 */
public class XExpressionPkgCoreImpl implements IXExpressionPkgCore {

    /**
     * Only the two union getters carry the ConstractDao suffix in their names; all seven return
     * the same ProviderConstract.ConstractDao type.
     */
    @Override
    public ProviderConstract.ConstractDao getExpressionPkgUnionConstractDao() {
        return new ExpressionPkgUnionDao();
    }

    @Override
    public ProviderConstract.ConstractDao getExpressionUnionConstractDao() {
        return new ExpressionUnionDao();
    }

    @Override
    public ProviderConstract.ConstractDao getCustomExpressionPkgDao() {
        return new CustomExpressionPkgDao();
    }

    /**
     * The DAOs come in pairs, one for packages and one for single expressions: main with main,
     * shop with shop, union with union, while CustomExpressionPkgDao has no single-expression
     * partner here.
     */
    @Override
    public ProviderConstract.ConstractDao getExpressionPkgMainDao() {
        return new ExpressionPkgMainDao();
    }

    @Override
    public ProviderConstract.ConstractDao getExpressionPkgShopDao() {
        return new ExpressionPkgShopDao();
    }

    @Override
    public ProviderConstract.ConstractDao getExpressionMainDao() {
        return new ExpressionMainDao();
    }

    @Override
    public ProviderConstract.ConstractDao getExpressionShopDao() {
        return new ExpressionShopDao();
    }
}
