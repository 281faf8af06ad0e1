/*
 * Singleton lookup for the expression package kit factory; it is built once when the class is
 * initialised, and the first getPluginFactory call fixes the result.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;

public class ExpressionPkgPluginKitFactoryMgr extends PluginFactoryMgr<IXExpressionPkgPluginKitFactory> {

    private static final ExpressionPkgPluginKitFactoryMgr sInstance = new ExpressionPkgPluginKitFactoryMgr();

    private ExpressionPkgPluginKitFactoryMgr() {
        // Its plugin name is the same as the core manager's, so the log lines and hints of both
        // read alike.
        super("com.alibaba.mobile.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryImpl", "expression package");
    }

    public static ExpressionPkgPluginKitFactoryMgr getInstance() {
        return sInstance;
    }
}
