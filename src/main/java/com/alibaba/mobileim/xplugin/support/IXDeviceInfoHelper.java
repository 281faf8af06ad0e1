package com.alibaba.mobileim.xplugin.support;

import android.content.Context;

import java.util.Map;

/**
 * Facts about this device and app that go with a feedback message.
 */
public interface IXDeviceInfoHelper {
    Map<String, String> getDeviceInfo(Context context);
}
