/*
 * Creates fresh tribe objects for the chat kit; only the system message helper is bound to a
 * UserContext when it is created.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The tribe plugin's parts inside the chat UI.
 */
public interface IXTribePluginKitFactory extends IKeepClassForProguard {
    IXTribeSystemMsgInfo createTribeSystemMsgInfo(UserContext userContext);

    IXTribeChattingReplyBar createTribeChattingReplyBar();

    IXTribeChattingDetailPresenter createTribeChattingDetailPresenter();
}
