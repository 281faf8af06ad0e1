package com.alibaba.mobile.xplugin.filetransfer;

import com.alibaba.mobileim.xplugin.filetransfer.XFileTransferCoreImpl;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferCore;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;

/**
 * The file transfer plugin's table and server calls, loaded by name by
 * FileTransferPluginCoreFactoryMgr.
 */
public class FileTransferPluginCoreFactoryImpl implements IXFileTransferPluginCoreFactory {

    @Override
    public IXFileTransferCore createFileTransferCore() {
        return new XFileTransferCoreImpl();
    }
}
