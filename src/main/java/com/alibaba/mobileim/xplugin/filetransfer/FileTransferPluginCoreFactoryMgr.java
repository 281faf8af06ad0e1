/*
 * Singleton lookup for the file transfer core factory; the inherited synchronized getPluginFactory
 * loads it once and returns null when the class below is absent.
 */
package com.alibaba.mobileim.xplugin.filetransfer;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;

public class FileTransferPluginCoreFactoryMgr extends PluginFactoryMgr<IXFileTransferPluginCoreFactory> {

    private static final FileTransferPluginCoreFactoryMgr sInstance = new FileTransferPluginCoreFactoryMgr();

    private FileTransferPluginCoreFactoryMgr() {
        // This is loaded by exact name through Class.forName, so a renamed implementation reads as
        // a missing plugin.
        super("com.alibaba.mobile.xplugin.filetransfer.FileTransferPluginCoreFactoryImpl", "file transfer");
    }

    public static FileTransferPluginCoreFactoryMgr getInstance() {
        return sInstance;
    }
}
