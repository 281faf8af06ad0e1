/*
 * Creates the expression package plugin's kit object. Each call to createExpressionPkgKit returns
 * a new XExpressionPkgKitImpl, so callers that need one shared kit must keep it themselves.
 */
package com.alibaba.mobile.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.expressionpkg.XExpressionPkgKitImpl;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;

/**
 * The expression package plugin's screens, loaded by name by ExpressionPkgPluginKitFactoryMgr.
 */
public class ExpressionPkgPluginKitFactoryImpl implements IXExpressionPkgPluginKitFactory {

    @Override
    public IXExpressionPkgKit createExpressionPkgKit() {
        return new XExpressionPkgKitImpl();
    }
}
