/*
 * Creates the tribe plugin's channel-side objects, a socket channel and an inet push handler, for
 * ITribePluginWxSdkFactory; each method builds a new instance per call instead of keeping one.
 */
package com.alibaba.mobile.xplugin.tribe;

import com.alibaba.mobileim.xplugin.tribe.ITribePluginWxSdkFactory;
import com.alibaba.mobileim.xplugin.tribe.implementx.XTribeInetPushImpl;
import com.alibaba.mobileim.xplugin.tribe.implementx.XTribeSocketChannelImpl;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeInetPush;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSocketChannel;

/**
 * The tribe plugin's parts in the IM channel, loaded by name by TribePluginWxSdkFactoryMgr.
 */
public class TribePluginWxSdkFactoryImpl implements ITribePluginWxSdkFactory {

    @Override
    public IXTribeSocketChannel createIXTribeSocketChannel() {
        return new XTribeSocketChannelImpl();
    }

    @Override
    public IXTribeInetPush createIXTribeInetPush() {
        return new XTribeInetPushImpl();
    }
}
