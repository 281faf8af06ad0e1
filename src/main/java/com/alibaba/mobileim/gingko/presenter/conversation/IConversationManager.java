/*
 * Declares the conversation manager: listing and finding conversations by id, creating each kind
 * of conversation, marking read, removing, unread totals, plugin notifications, group and
 * multi-user sending, pinning, recent-conversation queries, and the quick reply manager. Most
 * creators report through an IWxCallback, while the shop and temporary creators return the
 * conversation directly. Listeners for updates, system notifications and rewards are added and
 * removed in matching pairs. The contact update task drops conversations through
 * removeConversation by id.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;

import java.util.List;
import java.util.Set;

/**
 * 对话管理接口
 */
public interface IConversationManager {
    /**
     * Plain string keys; the values from WXUNREADCOUNTACTION onward share one dotted package
     * prefix.
     */
    public static final String EXTRA_USERID = "extraUserId";
    public static final String EXTRA_CONVERSATIONID = "extraCvsId";
    public static final String EXTRA_CONVERSATION_TYPE = "conversation_type";
    public static final String EXTRA_MSG = "extraMsg";
    public static final String WXUNREADCOUNT = "wxUnreadCount";
    public static final String WXUNREADCOUNTACTION = "com.alibaba.mobileim.wxUnreadCountAction";
    public static final String CHATHEADOTHERMSGNOTIFY = "com.alibaba.mobileim.chatHeadOtherMsgNotify";
    public static final String INTENTNOTIFY = "com.alibaba.mobileim.notify";
    public static final String CHATHEADMSGNOTIFY = "com.alibaba.mobileim.chatHeadMsgNotify";
    public static final String LIGHT_SERVICE_UNREAD = "com.alibaba.mobileim.lsUnreadCountAction";

    /**
     * Registered through addListener and removeListener below; onItemUpdated has no arguments, so
     * listeners read again whatever data they need.
     */
    public interface IConversationManagerListener {
        public void onItemUpdated();
    }

    /**
     * 获取所有会话
     */
    public List<IConversation> getConversationList();

    /**
     * 根据会话id获取会话
     */
    public IConversation getConversation(String conversationId);

    /**
     * 创建点对点会话
     */
    public void createP2PConversation(String userId,
                                      final IWxCallback callback);

    /**
     * Returns a ShopConversation at once instead of taking a callback; bSend is passed on to the
     * implementation.
     */
    public ShopConversation createSimpleShopConversation(String userId, String targetId, boolean bSend);

    /**
     * Takes the conversation type as a plain int and returns the conversation directly.
     */
    public IConversation createTempConversation(String cid, int conversationType);


    /**
     * 创建服务号会话
     */
    public void createPubConversation(String userId,
                                      final IWxCallback callback);

    /**
     * 创建部件会话
     */
    public void createPluginConversation(long pluginID,
                                         final IWxCallback callback);

    /**
     * 创建多人聊天会话，回调返回会话id
     */
    public void createRoomConversation(String roomId, String[] members, final IWxCallback callback);

    /**
     * 创建群会话
     */
    public void createTribeConversation(long tribeId,
                                        final IWxCallback callback);

    /**
     * 按指定的排序方式获取会话列表
     *
     * @param type
     */
    public List<IConversation> getConversationList(ConversationType.SortType[] type);

    /**
     * 清除所有会话的未读消息
     */
    public void markAllRead();

    /**
     * The no-argument markAllRead works on all conversations; this form and markMemoryAllRead
     * below each take one conversation.
     */
    public void markAllRead(IConversation conversation);

    public void markMemoryAllRead(IConversation conversation);

    /**
     * 删除所有会话
     */
    public void removeAllConversation();

    /**
     * 获取总的未读消息数
     */
    public int getTotalUnreadMsgCount();

    /**
     * 删除特定的一个对话
     *
     * @param cvs
     */
    public void removeConversation(IConversation cvs);

    /**
     * 根据cid删除特定的一个对话
     *
     * @param cid
     */
    public void removeConversation(String cid);

    /**
     * 拉取未完成的部件消息
     */
    public void pullNoFinishPluginMessage();

    /**
     * 清除部件的新消息提醒
     */
    public void clearRewardPluginNew();

    /**
     * Takes one notification message; the next form works by plugin id and reports through a
     * callback.
     */
    public void clearRewardPluginNew(IPluginNotifyMessage singleMsg);

    public void clearRewardPluginNewByPluginId(long pluginId, final IWxCallback callback);

    /**
     * 新会话监听器
     *
     * @param l
     */
    public void addListener(final IConversationManagerListener l);

    /**
     * 移除新会话监听器
     *
     * @param l
     */
    public void removeListener(final IConversationManagerListener l);

    /**
     * 获取部件提醒消息
     */
    public PluginNotifyMessage getRemaiNotify();

    /**
     * 获取部件提醒消息并创建对应会话
     */
    public void onPushRemai();

    /**
     * A Set of user ids addresses each id once; the group form below takes a single Long target.
     */
    public void sendMultiMessage(IMessage msg,
                                 Set<String> userIds, final IWxCallback callback);

    public void sendTribeMessage(IMessage msg, Long targetId,
                                 final IWxCallback callback);

    /**
     * 获取当前登录账户的阿里未读消息数目
     */
    public int getPubPrivateUnreadMsgCount();

    /**
     * 设置会话置顶、取消置顶
     *
     * @param cvs      置顶的会话
     * @param isZD     true=置顶，false=取消置顶
     * @param callback 操作结果的回调
     */
    public void setTop(IConversation cvs, boolean isZD,
                       IWxCallback callback);

    /**
     * 获取最近的会话
     *
     * @param cvsCount         会话的个数
     * @param isTop            是否置顶
     * @param bAutoLoadMessage 是否自动加载消息
     * @param callback         获取结果的回调
     */
    public void getRecentConversations(final int cvsCount,
                                       boolean isTop, boolean bAutoLoadMessage,
                                       final IWxCallback callback);

    /**
     * 加载最近会话中的消息
     *
     * @param msgCount
     * @param callback
     */
    public void loadRecentConversationMessages(final int msgCount,
                                               final IWxCallback callback);

    /**
     * Both take a conversation's numeric model id, not its string id.
     */
    public void clearRelatedConversationUnread(long conversationModelId);

    public void clearAllRelatedPluginUnread(long conversationModelId);


    /**
     * 查询离当前时间最近的群/单聊会话
     */
    public List<IConversation> getLocateRecentConversations(int cvsCount, boolean isTop, boolean bAutoLoadMessage);


    /**
     * 获取快捷回复管理器
     */
    IFastReplyManager getFastReplyManager();


    /**
     * 更新轻服务会话
     */
    public void updateLogisticsConversation(final List<PluginNotifyMessage> msgs, final int operateType);

    /**
     * These listener types are nested in ConversationManager; each add has a matching remove.
     */
    void addSystemNotifyListener(ConversationManager.ISystemNotifyListener listener);

    void removeSystemNotifyListener(ConversationManager.ISystemNotifyListener listener);

    void addRewardListener(ConversationManager.IRewardNotify l);

    void removeRewardListener(ConversationManager.IRewardNotify l);
}
