package com.alibaba.mobileim.xplugin.videochat.interfacex;

public interface IXVideoChatPluginKitFactory {
}
