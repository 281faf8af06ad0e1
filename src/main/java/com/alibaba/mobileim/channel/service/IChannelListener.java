/*
 * Declares the callbacks through which the channel reports one account's login lifecycle and every
 * kind of server push: chat, tribe, plugin, contact and read-receipt notices. In the shown code
 * OfflineMsgMgr is a caller: it groups offline messages by sender and calls onPushMessage once per
 * sender. Push methods carry a pushId together with a dingdong flag, or an offline flag for the
 * tribe ones.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Bundle;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * What the channel tells about one account: login progress and everything the server pushes.
 * Methods that return a boolean say whether the push was taken (and so is acknowledged).
 */
public interface IChannelListener {

    /**
     * Progress notice while a login is under way, before loginSuccess or loginFail.
     */
    void doLogining();

    /**
     * Gives the account with its server-side id, the servers and web token from the login answer,
     * the newest client version with its URL, the nick, extra info and the time of success.
     */
    void loginSuccess(String account, String id, String[] loginServers, String webToken, String newestVersion,
                      String newestUrl, String nick, String extraInfo, long successTime);

    /**
     * A failed login still carries the newest version and its URL, so the caller can offer an
     * update along with the error code and text.
     */
    void loginFail(String account, int code, String errStr, String newestVersion, String newestUrl);

    void reconnLoginSuccess();

    void logout();

    void logonKickedOff(byte type, String ip, String remark);

    void onUpdateData(String account, String userId, String key, String value);

    void onOtherPlatformLoginStateChange(int appId, int devType, int status);

    /**
     * OfflineMsgMgr passes the sender's converted id as conversationId and messages already marked
     * offline, one call per sender in the order the senders first appear.
     */
    boolean onPushMessage(String conversationId, List<MessageItem> msgs, int bizId, String pushId, boolean dingdong);

    /** a voip signalling message that the server forwarded from fromId */
    boolean onVoipTransport(long msgId, String fromId, String content);

    /**
     * Takes one message and returns nothing, unlike the acknowledged pushes.
     */
    void onPushSyncContactMsg(String senderId, MessageItem msg, boolean dingdong);

    /**
     * Returns whether the plugin notice was taken, as with the other boolean pushes.
     */
    boolean onPushPlugin(NotifyPlugin plugin, int pluginMsgType, String pushId, boolean dingdong);

    void onInputStatus(byte status, String senderId);

    void onMsgReallyReaded(List<IMsg> msgs, String contactId);

    void onMessageReadTime(String contactId, int time);

    void onPubMessageReadTime(String contactId, int time);

    void onTribeMessageReadTime(Long tribeId, int time);

    void onMessageReadTimeNotify(ReadTimeItem item);

    void onMessageReadTimeRsp(List<ReadTimeItem> items, int retCode);

    void onMessageReadTimes(List<ReadTimeItem> items, boolean success);

    void onTribeMessageReadTimes(List<ReadTimeItem> items, boolean success);

    void onPubMessageReadTimes(List<ReadTimeItem> items, boolean success);

    void onNeedAuthCheck(long authId, String senderId, String receiverId);

    void onMsgFilter(long filterType, String filter);

    /**
     * Keywords are the flagged words of a security notice, such as MsgConverter.parseSecurityTips
     * extracts.
     */
    void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions);

    void onNtfEsSysMsg(int type, Bundle keyValues);

    void onOrderStatusChange(long orderId, String sellerNick, int orderStatus);

    void onContactNotify(byte type, String peerId, String peerName, String message, String pushId, boolean dingdong);

    void onRecommendFriend(ArrayList items, String pushId, boolean dingdong);

    void onNtfGroupOperate(int opType, List groups, long timestamp);

    /**
     * Tribe pushes take an offline flag in place of dingdong.
     */
    boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String managerId, String recommender,
                          String validateCode, String pushId, boolean offline);

    boolean onTribeMessage(long tribeId, List<MessageItem> msgs, String pushId, boolean offline);

    boolean onTribeSysMessage(long tribeId, List<MessageItem> msgs, String pushId, boolean offline);

    /**
     * Carries the operation and raw data of a tribe notice that has no dedicated callback, with
     * its length and encode type.
     */
    void onOtherTribeMsg(String operation, String data, int length, int encodeType, String pushId, boolean offline);
}
