/*
 * Singleton lookup for the tribe core factory; the inherited synchronized getPluginFactory tries
 * once and then returns the same result, null on failure.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;

public class TribePluginCoreFactoryMgr extends PluginFactoryMgr<IXTribePluginCoreFactory> {

    private static final TribePluginCoreFactoryMgr sInstance = new TribePluginCoreFactoryMgr();

    private TribePluginCoreFactoryMgr() {
        // The tribe name is shared by all three tribe managers' logs and hints.
        super("com.alibaba.mobile.xplugin.tribe.TribePluginCoreFactoryImpl", "tribe");
    }

    public static TribePluginCoreFactoryMgr getInstance() {
        return sInstance;
    }
}
