/*
 * Declares the tribe requests of the socket channel: listing tribes and members, sending plain,
 * withdraw and @ messages and their acks, and joining, inviting, expelling, quitting, creating,
 * closing and editing tribes and members. Each call takes the EgoAccount it acts for, returns
 * nothing and hands its outcome to an IWxCallback. The callback is the second argument in most
 * methods but comes later in others, such as enableAtAllForAllTribeMember and modifyTribeUserNick,
 * so check each signature when adding a call.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IXTribeSocketChannel {
    void getTribeList(EgoAccount egoAccount, IWxCallback callback, int lastModified, int[] tribeTypes);

    void getTribeInfo(EgoAccount egoAccount, IWxCallback callback, long tribeId, int lastModified, int type);

    void getTribeMemberList(EgoAccount egoAccount, IWxCallback callback, long tribeId, int lastModified, int type);

    void sendTribeMessage(EgoAccount egoAccount, IWxCallback callback, long tribeId, IMsg msg, int timeoutSeconds);

    void sendTribeWithdrawMessage(EgoAccount egoAccount, IWxCallback callback, long tribeId, IMsg msg, int timeoutSeconds);

    /**
     * Takes the mentioned members as a list of user ids, the same shape as AtTarget.getAtMembers;
     * atType is passed as given.
     */
    void sendTribeAtMessage(EgoAccount egoAccount, IWxCallback callback, long tribeId, IMsg msg, int atType, List<String> userIdList, int timeoutSeconds);

    /**
     * Like sendTribeAtMessage, but each mentioned member is a map of strings, the shape of
     * AtTarget.getAtMembersWithNick.
     */
    void sendTribeAtMessageWithNick(EgoAccount egoAccount, IWxCallback callback, long tribeId, IMsg msg, int atType, List<HashMap<String, String>> userNickList, int timeoutSeconds);

    /**
     * Sends one ack for a list of messages of a single tribe.
     */
    void sendTribeAtAck(EgoAccount egoAccount, IWxCallback callback, long tribeId, List<IMsg> ackList, int timeoutSeconds);

    /**
     * timeout has no unit in its name here, unlike the timeoutSeconds of the send methods.
     */
    void onInvite2JoinInTribe(EgoAccount ego, IWxCallback callback, long tribeId, String manager, String recommender, String validatecode, int type, int timeout);

    void joinTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId);

    void inviteTribeUsers(EgoAccount egoAccount, IWxCallback callback, long tribeId, List<String> userIdList);

    void expelTribeMember(EgoAccount egoAccount, IWxCallback callback, long tribeId, String userId);

    void quiteTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId);

    void enableAtAllForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback);

    void disableAtAllForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback);

    void getAtAllSettingsForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback);

    void modifyTribeUserNick(EgoAccount egoAccount, long tribeId, String userId, String userNickName, IWxCallback callback);

    void examAskJoinTribe(EgoAccount egoAccount, long tid, String userId, int mode, String validtecode, IWxCallback callback);

    void createTribe(EgoAccount egoAccount, IWxCallback callback, String tribeName, List<String> members, int tribeType, Map<String, String> properties);

    void agreeTribeInvite(EgoAccount egoAccount, long tid, String managerId, String recommender, String vtify, IWxCallback callback);

    void modifyTribeInfo(EgoAccount egoAccount, IWxCallback callback, long tribeId, Map<String, String> infoData);

    void closeTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId);

    void setMemberLevel(EgoAccount egoAccount, long tribeId, String userId, int level, IWxCallback callback);

    void getMySelfInfoInTribe(EgoAccount egoAccount, long tribeId, IWxCallback callback);

    void getTribeMemberNickFromServer(EgoAccount egoAccount, long tribeId, List<String> userIds, IWxCallback callback);

    /**
     * Overload of joinTribe that also sends checkMode and vinfo.
     */
    void joinTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId, int checkMode, String vinfo);

    /**
     * Overload of inviteTribeUsers that also carries the tribe type.
     */
    void inviteTribeUsers(EgoAccount egoAccount, IWxCallback callback, int tribeType, long tribeId, List<String> userIdList);

    void quitTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId);

    void modifyTribeHead(EgoAccount egoAccount, long tribeId, String newHeadUrl, IWxCallback callback);
}
