/*
 * Defines the app-side account that AdviceBinder keeps per short account id. It supplies the
 * current online state, a flag about notifying while the PC client is online, and sets of
 * callbacks grouped by event kind: login, tribe, contact, P2P and public messages, read receipts,
 * plugins, trade info and voice calls. It receives the channel account, the core object and the
 * newest version and URL through setters.
 */
package com.alibaba.mobileim.lib.presenter.aop;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IVoipTransport;
import java.util.Set;

public interface IAccountAdvice {
    void initManagerData();

    void setNewestVersion(String newestVersion);

    void setNewestUrl(String newestUrl);

    WXType.WXOnlineState getOnlineState();

    boolean notifyMsgWhenPCWWOnline();

    /**
     * Each getter of this kind returns the set of listeners registered for one event kind.
     */
    Set<ILoginCallback> getLoginCallback();

    Set<ITribeMessageCallback> getTribeMessageCallback();

    Set<IContactCallback> getContactCallback();

    Set<IP2PMessageCallback> getP2PMessageCallback();

    Set<IMessgaeReadedCallback> getMessagereadedCallback();

    Set<IPluginCallback> getPluginCallback();

    Set<IPublicMessageCallback> getPublicMessageCallback();

    Set<ITradeInfoCallback> getTradeInfoCallback();

    Set<IVoipTransport> getVoipCallback();

    /**
     * Receives the channel account this advice is bound to.
     */
    void setEgoAccount(EgoAccount wxContext);

    void setYWIMCore(YWIMCore ywCore);
}
