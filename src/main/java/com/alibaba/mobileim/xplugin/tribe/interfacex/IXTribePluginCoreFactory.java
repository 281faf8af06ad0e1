package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

/**
 * The tribe plugin's parts inside the account.
 */
public interface IXTribePluginCoreFactory extends IKeepClassForProguard {
    IXTribeManager createTribeManager();
}
