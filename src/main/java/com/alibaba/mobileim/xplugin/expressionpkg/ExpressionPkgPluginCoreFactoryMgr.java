/*
 * Singleton lookup for the expression package core factory; the inherited getPluginFactory tries
 * the class below once and keeps returning null if it is missing.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginCoreFactory;

public class ExpressionPkgPluginCoreFactoryMgr extends PluginFactoryMgr<IXExpressionPkgPluginCoreFactory> {

    private static final ExpressionPkgPluginCoreFactoryMgr sInstance = new ExpressionPkgPluginCoreFactoryMgr();

    private ExpressionPkgPluginCoreFactoryMgr() {
        // This must match the implementation's full class name exactly, because Class.forName
        // loads it.
        super("com.alibaba.mobile.xplugin.expressionpkg.ExpressionPkgPluginCoreFactoryImpl", "expression package");
    }

    public static ExpressionPkgPluginCoreFactoryMgr getInstance() {
        return sInstance;
    }
}
