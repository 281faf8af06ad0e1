package com.alibaba.tcms.hwpush;

public class HWPushPluginFactoryManager {
}
