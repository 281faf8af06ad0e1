package com.alibaba.mobileim.xplugin.filetransfer;

public class FileTransferPluginKitFactoryMgr {
}
