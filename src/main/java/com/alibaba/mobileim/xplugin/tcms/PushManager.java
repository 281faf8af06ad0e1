package com.alibaba.mobileim.xplugin.tcms;

public class PushManager {
}
