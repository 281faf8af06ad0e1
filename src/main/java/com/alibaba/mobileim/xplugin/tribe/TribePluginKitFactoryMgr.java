package com.alibaba.mobileim.xplugin.tribe;

public class TribePluginKitFactoryMgr {
}
