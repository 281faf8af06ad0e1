/*
 * Singleton lookup for the tribe kit factory; the first getPluginFactory call fixes the result for
 * the process.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginKitFactory;

public class TribePluginKitFactoryMgr extends PluginFactoryMgr<IXTribePluginKitFactory> {

    private static final TribePluginKitFactoryMgr sInstance = new TribePluginKitFactoryMgr();

    private TribePluginKitFactoryMgr() {
        // This is loaded by exact class name, so any mismatch reads as the plugin being absent.
        super("com.alibaba.mobile.xplugin.tribe.TribePluginKitFactoryImpl", "tribe");
    }

    public static TribePluginKitFactoryMgr getInstance() {
        return sInstance;
    }
}
