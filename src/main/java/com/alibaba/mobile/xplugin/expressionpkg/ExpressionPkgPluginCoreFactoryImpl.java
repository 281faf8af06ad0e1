package com.alibaba.mobile.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.expressionpkg.XExpressionPkgCoreImpl;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgCore;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginCoreFactory;

/**
 * The expression package plugin's tables inside the account, loaded by name by
 * ExpressionPkgPluginCoreFactoryMgr.
 */
public class ExpressionPkgPluginCoreFactoryImpl implements IXExpressionPkgPluginCoreFactory {

    @Override
    public IXExpressionPkgCore createExpressionPkgCore() {
        return new XExpressionPkgCoreImpl();
    }
}
