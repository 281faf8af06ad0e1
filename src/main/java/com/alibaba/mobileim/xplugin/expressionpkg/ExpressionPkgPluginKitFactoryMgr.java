package com.alibaba.mobileim.xplugin.expressionpkg;

public class ExpressionPkgPluginKitFactoryMgr {
}
