/*
 * Created reflectively by PluginFactoryMgr, so it needs a public no-argument constructor.
 */
package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXExpressionPkgPluginKitFactory extends IKeepClassForProguard {
    IXExpressionPkgKit createExpressionPkgKit();
}
