/*
 * Creates the video chat kit; like the tribe plugin factories, it extends IKeepClassForProguard.
 */
package com.alibaba.mobileim.xplugin.videochat.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXVideoChatPluginKitFactory extends IKeepClassForProguard {
    IXVideoChatKit createVideoChatKit();
}
