/*
 * Factory whose one method creates the file transfer plugin's kit object, returning it as
 * IXFileTransferKit.
 */
package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXFileTransferPluginKitFactory extends IKeepClassForProguard {
    IXFileTransferKit createFileTransferKit();
}
