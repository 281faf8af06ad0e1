package com.alibaba.mobileim.xplugin.videochat;

public class VideoChatPluginKitFactoryMgr {
}
