/*
 * Singleton lookup for the tribe factory used inside the IM channel, built through the same
 * one-time reflective load.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;

public class TribePluginWxSdkFactoryMgr extends PluginFactoryMgr<ITribePluginWxSdkFactory> {

    private static final TribePluginWxSdkFactoryMgr sInstance = new TribePluginWxSdkFactoryMgr();

    private TribePluginWxSdkFactoryMgr() {
        super("com.alibaba.mobile.xplugin.tribe.TribePluginWxSdkFactoryImpl", "tribe");
    }

    public static TribePluginWxSdkFactoryMgr getInstance() {
        return sInstance;
    }

    /**
     * This is a typed alias of getPluginFactory and returns null when the tribe plugin is missing.
     */
    public ITribePluginWxSdkFactory getTribePluginWxSdkFactory() {
        return getPluginFactory();
    }
}
