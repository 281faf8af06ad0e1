package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;

import java.util.List;

/**
 * Argument order is not uniform. exitFromTribe, inviteMembers, expelMember, disbandTribe,
 * setTribeManager, cancelTribeManager, modifyTribeCheckMode and modifyTribeInfo take the callback
 * first, and the rest take it last. Check each signature when adding calls or overloads,
 * especially where a long and a String sit next to each other.
 */
public interface ITribeManager {
    /**
     * 判断群组是否已装载
     *
     * @return 是否装载
     */
    public boolean isTribeLoaded();

    /**
     * 设置群组装载标识
     *
     * @param isLoaded 是否装载
     */
    public void setTribeLoaded(boolean isLoaded);

    /**
     * 同步群基本信息
     *
     */
    public void syncTribes(IWxCallback callback);

    /**
     * 修改群昵称
     *
     * @param tribeid 群ID
     * @param tribeUserNick 群昵称
     * @param userId 用户ID
     * @param appkey 应用appkey
     * @param callback 回调
     */
    public void modifyTribeUserNick(long tribeid, String tribeUserNick, String userId,
                                    String appkey, IWxCallback callback);

    /**
     * 申请加入群
     *
     * @param tribeId 群ID
     * @param listener 回调
     */
    public void joinTribe(long tribeId,final YWTribeCheckMode checkMode, String reason, final IWxCallback listener);

    /**
     * 退出群
     *
     * @param tribeId
     * @param listener 回调
     */
    public void exitFromTribe(final IWxCallback listener, final long tribeId);

    /**
     * 创建群
     *
     * @param mTribeCreation
     * @param listener 回调
     */
    public void createTribe(YWTribeCreationParam mTribeCreation, IWxCallback listener);

    /**
     * 审核入群申请
     *
     * @param tribeId 群ID
     * @param userId 申请人ID
     * @param examResult 审核结果
     * @param reason 理由
     * @param callback 回调
     */
    public void examAskJoinTribe(long tribeId, String userId, int examResult,
                                 String reason, IWxCallback callback);

    /**
     * 注册群列表监听
     *
     * @param listener
     */
    public void registerTribeListener(final ITribeListListener listener);

    /**
     * 注销群列表监听
     *
     * @param listener
     */
    public void unregisterTribeListener(final ITribeListListener listener);

    /**
     * 接收群消息但不提示
     *
     * @param tribeId
     * @param callback 回调
     */
    public void receiveNotAlertTribeMsg(long tribeId,IWxCallback callback);

    /**
     * 接收@消息
     *
     * @param tribeId
     * @param callback 回调
     */
    public void receiveAt(long tribeId, IWxCallback callback);

    /**
     * 拒绝@消息
     *
     * @param tribeId
     * @param callback 回调
     */
    public void rejectAt(long tribeId, IWxCallback callback);

    /**
     * 屏蔽群消息
     *
     * @param tribeId
     * @param listener 回调
     */
    public void blockTribe(long tribeId, IWxCallback listener);

    /**
     * 取消屏蔽群消息
     *
     * @param tribeId
     * @param listener 回调
     */
    public void unblockTribe(long tribeId, IWxCallback listener);

    /**
     * 邀请群成员
     *
     * @param tribeId
     * @param memberlist 成员列表
     * @param listener 回调
     */
    public void inviteMembers(IWxCallback listener, long tribeId, List<String> memberlist);

    /**
     * 踢出群成员
     *
     * @param tribeId
     * @param yourId 成员ID
     * @param listener 回调
     */
    public void expelMember(IWxCallback listener, long tribeId, String yourId);

    /**
     * 解散群
     *
     * @param tribeId
     * @param listener 回调
     */
    public void disbandTribe(IWxCallback listener, long tribeId);

    /**
     * 设置群管理员
     *
     * @param yourId 成员ID
     * @param tribeid 群ID
     * @param listener 回调
     */
    public void setTribeManager(IWxCallback listener, long tribeid, String yourId);

    /**
     * 取消群管理员
     *
     * @param yourId 成员ID
     * @param tribeid 群ID
     * @param listener 回调
     */
    public void cancelTribeManager(IWxCallback listener, long tribeid, String yourId);

    /**
     * 修改群验证方式
     *
     * @param tribeid 群ID
     * @param checkmode 验证方式
     * @param listener 回调
     */
    public void modifyTribeCheckMode(IWxCallback listener, long tribeid,
                                     int checkmode, String checkparam);

    /**
     * 获取群成员
     *
     * @param tribeId 群ID
     * @param listener 回调
     */
    public void getMembers(long tribeId, IWxCallback listener);

    /**
     * 获取本地的群成员
     *
     * @param tribeId 群ID
     * @param listener 回调
     */
    public void getLocalMembers(long tribeId, IWxCallback listener);

    /**
     * 设置群消息接收模式
     *
     * @param tribeId 群ID
     * @param msgtype 群消息接收类型
     * @param listener 回调
     */
    public void modifyTribeMsgRecType(long tribeId, int msgtype, IWxCallback listener);

    /**
     * 修改群名称和描述
     *
     * @param tribeid
     * @param tribename 群名称
     * @param desc 群描述
     * @param listener 回调
     */
    public void modifyTribeInfo(IWxCallback listener, long tribeid, String tribename, String desc);

    /**
     * 获取群信息
     *
     * @param tribeId 群ID
     * @param listener 回调
     */
    public ITribe getTribeInfo(long tribeId, IWxCallback listener);

    /**
     * Converts a YWTribe into the WxTribe model. It takes no callback, so the result is returned
     * directly.
     */
    public WxTribe YWTribe2WXTribe(YWTribe ywTribe);

    /**
     * 群昵称
     *
     * @param tribeid 群ID
     * @param userid 用户ID
     * @return 群昵称
     */
    public String getTribeShowName(long tribeid, String userid);

    /**
     * 群成员角色
     */
    public String getTribeRole(String userId, long tribeId);

    /**
     * Synchronous lookup that takes no callback, unlike getTribeInfo.
     */
    public ITribe getSingleTribe(long tribeId);

    /**
     * Returns the group list directly, with no callback.
     */
    public List<ITribe> getTribes();

    /**
     * A second listener channel: it takes IYWTribeChangeListener, separate from the
     * ITribeListListener used by registerTribeListener. Remove a listener with the method from the
     * same pair it was added with.
     */
    public void addTribeListener(IYWTribeChangeListener listener);

    public void removeTribeListener(IYWTribeChangeListener listener);

    /**
     * 获取自己在群中的信息
     *
     * @param callback 回调
     */
    public void getMySelfInfoInTribe(long tribeid, IWxCallback callback);

    /**
     * 将群成员contact转换为IWxContact
     *
     * @param contact 群成员contact
     */
    public IWxContact IYWContact2IWxContact(long tribeId, IYWContact contact);

    public TribeCache getTribeCache();
}
