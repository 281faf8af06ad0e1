package com.alibaba.mobile.xplugin.tribe;

import com.alibaba.mobileim.tribe.YWTribeManagerImpl;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;

/**
 * The tribe plugin's parts inside the account, loaded by name by TribePluginCoreFactoryMgr.
 */
public class TribePluginCoreFactoryImpl implements IXTribePluginCoreFactory {

    @Override
    public IXTribeManager createTribeManager() {
        return new YWTribeManagerImpl();
    }
}
