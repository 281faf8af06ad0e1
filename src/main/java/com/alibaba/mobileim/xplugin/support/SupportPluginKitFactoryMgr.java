/*
 * Singleton lookup for the support kit factory, with no core counterpart here; the inherited
 * getPluginFactory returns null once the class below fails to load.
 */
package com.alibaba.mobileim.xplugin.support;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;

public class SupportPluginKitFactoryMgr extends PluginFactoryMgr<IXSupportPluginKitFactory> {

    private static final SupportPluginKitFactoryMgr sInstance = new SupportPluginKitFactoryMgr();

    private SupportPluginKitFactoryMgr() {
        // This must name the implementation exactly, because it is loaded through Class.forName.
        super("com.alibaba.mobile.xplugin.support.SupportPluginKitFactoryImpl", "support");
    }

    public static SupportPluginKitFactoryMgr getInstance() {
        return sInstance;
    }
}
