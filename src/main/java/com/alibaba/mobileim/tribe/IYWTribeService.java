/*
 * Tribe operations for the current account. getTribe and getAllTribes return local data directly;
 * all other methods report through an IWxCallback. Some methods take the callback first and others
 * last, so the argument order is what tells overloads apart in YWTribeManagerImpl.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;

import java.util.List;

/**
 * 群服务，结果都经IWxCallback返回
 */
public interface IYWTribeService {

    /**
     * In YWTribeManagerImpl a null listener is ignored and adding the same one twice keeps a
     * single entry.
     */
    void addTribeListener(IYWTribeChangeListener listener);

    void removeTribeListener(IYWTribeChangeListener listener);

    /**
     * @return 本地缓存的群，没有时返回null
     */
    YWTribe getTribe(long tribeId);

    /**
     * Returns only tribes whose local row is marked as joined, so a tribe the server no longer
     * lists is left out.
     */
    List<YWTribe> getAllTribes();

    /**
     * On success result[0] is the server list, and every tribe in it is saved locally.
     */
    void getAllTribesFromServer(IWxCallback callback);

    void getTribeFromServer(IWxCallback callback, long tribeId);

    void createTribe(IWxCallback callback, YWTribeCreationParam param);

    /**
     * extra is passed to the channel together with the check mode's type.
     */
    void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String extra);

    void exitFromTribe(IWxCallback callback, long tribeId);

    void disbandTribe(IWxCallback callback, long tribeId);

    void modifyTribeInfo(IWxCallback callback, long tribeId, String tribeName, String notice);

    /** 设置新成员是否可看最近的云端消息 */
    void modifyTribeCloudRecentMsgsFlag(IWxCallback callback, long tribeId, boolean flag);

    void modifyTribeCheckMode(IWxCallback callback, long tribeId, int checkMode, String extra);

    /**
     * appKey and userId are combined into a long id before the request is sent and before the
     * local nick is stored.
     */
    void modifyTribeUserNick(long tribeId, String appKey, String userId, String nick, IWxCallback callback);

    void getMembers(IWxCallback callback, long tribeId);

    void getMembersFromServer(IWxCallback callback, long tribeId);

    void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

    /**
     * The ids go to the channel as they are given, with no local change on success.
     */
    void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds);

    void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds, YWTribeType tribeType);

    /**
     * YWTribeManagerImpl deletes the member row whose user_id equals userId.
     */
    void expelMember(IWxCallback callback, long tribeId, String userId);

    void setTribeManager(IWxCallback callback, long tribeId, String userId);

    void cancelTribeManager(IWxCallback callback, long tribeId, String userId);

    /** 屏蔽群消息 */
    void blockTribe(IXTribeItem tribe, IWxCallback callback);

    void unblockTribe(IXTribeItem tribe, IWxCallback callback);

    /** 接收但不提醒群消息 */
    void receiveNotAlertTribeMsg(IXTribeItem tribe, IWxCallback callback);

    void blockAtMessage(IXTribeItem tribe, IWxCallback callback);

    void unblockAtMessage(IXTribeItem tribe, IWxCallback callback);

    /**
     * @param headUrl 上传后的群头像地址，空串为删除群头像
     */
    void modifyTribeHeadImage(long tribeId, String headUrl, IWxCallback callback);
}
