/*
 * Holds the one manager for the video chat kit factory, created eagerly when the class loads.
 */
package com.alibaba.mobileim.xplugin.videochat;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;

public class VideoChatPluginKitFactoryMgr extends PluginFactoryMgr<IXVideoChatPluginKitFactory> {

    private static final VideoChatPluginKitFactoryMgr sInstance = new VideoChatPluginKitFactoryMgr();

    private VideoChatPluginKitFactoryMgr() {
        // Passes the implementation class name and the label "video chat" to PluginFactoryMgr.
        super("com.alibaba.mobile.xplugin.videochat.VideoChatPluginKitFactoryImpl", "video chat");
    }

    public static VideoChatPluginKitFactoryMgr getInstance() {
        return sInstance;
    }
}
