package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

public interface IXFileTransferPluginKitFactory {
}
