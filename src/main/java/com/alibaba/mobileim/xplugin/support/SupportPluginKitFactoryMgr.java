package com.alibaba.mobileim.xplugin.support;

public class SupportPluginKitFactoryMgr {
}
