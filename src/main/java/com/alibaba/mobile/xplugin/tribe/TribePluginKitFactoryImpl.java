/*
 * Hands out the tribe plugin's chat-screen pieces: a system message info object tied to a user
 * context, a reply bar and a chat detail presenter. Each call constructs a new instance, so
 * callers share nothing unless they keep the result.
 */
package com.alibaba.mobile.xplugin.tribe;

import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.XTribeChattingDetailPresenterImpl;
import com.alibaba.mobileim.xplugin.tribe.XTribeChattingReplyBarImpl;
import com.alibaba.mobileim.xplugin.tribe.XTribeSystemMsgInfoImpl;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingDetailPresenter;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingReplyBar;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginKitFactory;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSystemMsgInfo;

/**
 * The tribe plugin's parts inside the chat UI, loaded by name by TribePluginKitFactoryMgr.
 */
public class TribePluginKitFactoryImpl implements IXTribePluginKitFactory {

    @Override
    public IXTribeSystemMsgInfo createTribeSystemMsgInfo(UserContext userContext) {
        return new XTribeSystemMsgInfoImpl(userContext);
    }

    @Override
    public IXTribeChattingReplyBar createTribeChattingReplyBar() {
        return new XTribeChattingReplyBarImpl();
    }

    @Override
    public IXTribeChattingDetailPresenter createTribeChattingDetailPresenter() {
        return new XTribeChattingDetailPresenterImpl();
    }
}
