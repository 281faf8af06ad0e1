/*
 * Singleton lookup for the file transfer kit factory; a failed first load leaves it null for the
 * process's lifetime.
 */
package com.alibaba.mobileim.xplugin.filetransfer;

import com.alibaba.mobileim.xplugin.PluginFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginKitFactory;

public class FileTransferPluginKitFactoryMgr extends PluginFactoryMgr<IXFileTransferPluginKitFactory> {

    private static final FileTransferPluginKitFactoryMgr sInstance = new FileTransferPluginKitFactoryMgr();

    private FileTransferPluginKitFactoryMgr() {
        // It is found only under this exact class name; the plugin name feeds logs and
        // getPluginNotFoundHint.
        super("com.alibaba.mobile.xplugin.filetransfer.FileTransferPluginKitFactoryImpl", "file transfer");
    }

    public static FileTransferPluginKitFactoryMgr getInstance() {
        return sInstance;
    }
}
