/*
 * Factory whose one method creates the file transfer plugin's core object, returning it as
 * IXFileTransferCore.
 */
package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXFileTransferPluginCoreFactory extends IKeepClassForProguard {
    IXFileTransferCore createFileTransferCore();
}
