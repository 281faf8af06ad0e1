package com.alibaba.mobile.xplugin.filetransfer;

import com.alibaba.mobileim.xplugin.filetransfer.XFileTransferKitImpl;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferKit;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginKitFactory;

/**
 * The file transfer plugin's chat items, loaded by name by FileTransferPluginKitFactoryMgr.
 */
public class FileTransferPluginKitFactoryImpl implements IXFileTransferPluginKitFactory {

    @Override
    public IXFileTransferKit createFileTransferKit() {
        return new XFileTransferKitImpl();
    }
}
