package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

public interface IXExpressionPkgPluginCoreFactory {
}
