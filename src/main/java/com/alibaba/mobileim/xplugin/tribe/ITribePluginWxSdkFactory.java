package com.alibaba.mobileim.xplugin.tribe;

public interface ITribePluginWxSdkFactory {
}
