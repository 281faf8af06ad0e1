package com.alibaba.tcms.mipush;

public class MiPushPluginFactoryManager {
}
