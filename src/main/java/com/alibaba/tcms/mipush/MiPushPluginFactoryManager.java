package com.alibaba.tcms.mipush;

import com.alibaba.tcms.mipush.interfacex.IMiPushPluginFactory;

/**
 * Holds the Xiaomi push module's factory; null when the app bundles no such module.
 */
public class MiPushPluginFactoryManager {

    private static final MiPushPluginFactoryManager sInstance = new MiPushPluginFactoryManager();
    private IMiPushPluginFactory mFactory;

    public static MiPushPluginFactoryManager getInstance() {
        return sInstance;
    }

    public IMiPushPluginFactory getPluginFactory() {
        return mFactory;
    }

    public void setPluginFactory(IMiPushPluginFactory factory) {
        mFactory = factory;
    }
}
