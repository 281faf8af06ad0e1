/*
 * PluginFactoryMgr instantiates implementors reflectively, so each needs a public no-argument
 * constructor.
 */
package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXExpressionPkgPluginCoreFactory extends IKeepClassForProguard {
    IXExpressionPkgCore createExpressionPkgCore();
}
