package com.alibaba.mobileim.xplugin.filetransfer;

public class FileTransferPluginCoreFactoryMgr {
}
