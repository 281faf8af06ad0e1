/*
 * Contract that the core plugin fulfils; its instance comes from
 * IXExpressionPkgPluginCoreFactory.createExpressionPkgCore.
 */
package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

/**
 * The expression package tables, which the provider adds to the account database.
 */
public interface IXExpressionPkgCore {
    /**
     * That factory can itself be null when the plugin class is absent, so callers check it before
     * reaching these getters.
     */
    ProviderConstract.ConstractDao getExpressionPkgUnionConstractDao();

    ProviderConstract.ConstractDao getExpressionUnionConstractDao();

    ProviderConstract.ConstractDao getCustomExpressionPkgDao();

    ProviderConstract.ConstractDao getExpressionPkgMainDao();

    ProviderConstract.ConstractDao getExpressionPkgShopDao();

    ProviderConstract.ConstractDao getExpressionMainDao();

    ProviderConstract.ConstractDao getExpressionShopDao();
}
