/*
 * Reached through TribePluginWxSdkFactoryMgr, which yields null when the implementation is absent,
 * so callers check before creating either the socket channel or the push handler.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeInetPush;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSocketChannel;

/**
 * The tribe plugin's parts inside the IM channel.
 */
public interface ITribePluginWxSdkFactory extends IKeepClassForProguard {
    IXTribeSocketChannel createIXTribeSocketChannel();

    IXTribeInetPush createIXTribeInetPush();
}
