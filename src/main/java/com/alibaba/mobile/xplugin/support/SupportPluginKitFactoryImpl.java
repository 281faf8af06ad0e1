/*
 * Creates the support plugin's kit; each call to createSupportKit builds a new XSupportKitImpl
 * instead of returning a shared one.
 */
package com.alibaba.mobile.xplugin.support;

import com.alibaba.mobileim.xplugin.support.XSupportKitImpl;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportKit;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;

/**
 * The support plugin's screens, loaded by name by SupportPluginKitFactoryMgr.
 */
public class SupportPluginKitFactoryImpl implements IXSupportPluginKitFactory {

    @Override
    public IXSupportKit createSupportKit() {
        return new XSupportKitImpl();
    }
}
