package com.alibaba.tcms.hwpush;

import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushPluginFactory;

/**
 * Holds the Huawei push module's factory; null when the app bundles no such module.
 */
public class HWPushPluginFactoryManager {

    private static final HWPushPluginFactoryManager sInstance = new HWPushPluginFactoryManager();
    private IHuaweiPushPluginFactory mFactory;

    public static HWPushPluginFactoryManager getInstance() {
        return sInstance;
    }

    public IHuaweiPushPluginFactory getPluginFactory() {
        return mFactory;
    }

    public void setPluginFactory(IHuaweiPushPluginFactory factory) {
        mFactory = factory;
    }
}
