/*
 * Declares the contract for every kind of conversation: identity and display getters, loading and
 * editing the message list, sending messages and input state, read and at-message bookkeeping,
 * pinning, and sync-contact messages. Two nested listener interfaces carry events outward.
 * IConversationListener reports changes to one conversation's messages, and
 * IConversationListListener reports the conversation being added to or removed from a list. Send
 * result codes are built on a shared base.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.message.MessageList;

import java.util.List;

/**
 * 会话对象接口
 */
public interface IConversation {

    /**
     * Success equals the base, 100, and the three send errors take 101 to 103.
     */
    public static final int ERROR_CODE_BASE = 100;
    public static final int SEND_MSG_SUCCESS = ERROR_CODE_BASE;
    public static final int SEND_MSG_ERROR_BLACKLIST_TARGET = 101;
    public static final int SEND_MSG_ERROR_NOTFLLOWED_PUBLIC_ACCOUNT = 102;
    public static final int SEND_MSG_INVALID = 103;

    /**
     * 轻服务的会话id
     */
    public static final String LIGHT_SERVICE_PLUGIN_CONVERSATION_ID = "syspluginoperationmsg407";

    /**
     * 会话的监听器
     */
    public interface IConversationListener {
        /**
         * 会话中有新消息添加
         */
        public void onItemComing();

        /**
         * 会话中的消息有改变
         */
        public void onItemChanged();

        /**
         * 会话中的某些消息有更新
         */
        public void onItemUpdated();

        /**
         * 没有更多的消息
         */
        public void onNoMoreMessage();

        /**
         * Declared inside the listener, so code refers to it as
         * IConversationListener.ERROR_INVALID; its value 0 is outside the 100-based send codes.
         */
        public static final int ERROR_INVALID = 0;

        /**
         * 错误信息提示
         *
         * @param error_code
         */
        public void onItemError(int error_code);

        /**
         * 添加某人的授权验证信息
         *
         * @param msgPackID        消息包id
         * @param loginId          授权验证人loginId
         * @param securityCodeInfo 验证信息
         */
        public void onNeedAuthCheck(long msgPackID, String loginId,
                                    String securityCodeInfo);

        /**
         * 会话的输入状态
         */
        void onInputStatus(byte stat);
    }

    /**
     * 在ConversationList上面的监听器，当新建会话 或者 删除会话的时候会被调用
     */
    public interface IConversationListListener {
        /**
         * 当自己加入某个会话时的回调
         *
         * @param ct
         */
        public void onSelfAdded(IConversation ct);

        /**
         * 当自己离开某个会话时的回调
         *
         * @param ct
         */
        public void onSelfRemoved(IConversation ct);
    }

    /**
     * 向当前对象中添加ConversationListener
     *
     * @param l
     */
    public void addListener(IConversationListener l);

    /**
     * 从当前对象中删除定义的ConversationListener
     *
     * @param l
     */
    public void removeListener(IConversationListener l);

    /**
     * 获取当前会话对象id
     */
    public String getConversationId();

    /**
     * 获取当前会话对象的类型
     */
    public ConversationType.WxConversationType getConversationType();

    /**
     * 获取当前会话的名字
     */
    public String getConversationName();

    /**
     * 获取会话最后一条消息的时间
     */
    public long getLatestTime();

    /**
     * 获取会话未读数
     */
    public int getUnreadCount();

    /**
     * 如果是联系人的会话，返回未读消息来自的联系人的数量
     */
    public int getUnreadContactCount();

    /**
     * 返回会话的文字内容
     */
    public String getContent();

    /**
     * 返回会话联系人的Id
     */
    public String[] getContactLids();

    /**
     * 获取会话中的消息，因为不管是分组还是针对用户，都使用一个消息集合
     */
    public MessageList getMessageList();

    /**
     * 从数据库中加载聊天消息，消息会存入MessageList类
     *
     * @param offset   消息的开始位置
     * @param callback 加载结果的回调
     */
    public void loadMoreMessage(final int offset, final IWxCallback callback);

    /**
     * 取消获取某几条消息
     *
     * @param conversationId 当前会话ID
     * @param msgIds         要取消加载的消息
     * @param callback       取消后的回调
     */
    public void cancelLoadMessage(String conversationId, Object msgIds, final IWxCallback callback);

    /**
     * 在消息队列中增加一条消息
     */
    public void insertMessage(Message msg);

    /**
     * 增加交易提醒消息
     */
    public void insertTradeFocusMessage(Message msg);

    /**
     * 将改变后的message内容 更新到数据库中
     */
    public void updateMessage(Message msg);

    /**
     * @param scrollEnable true则为已滑动动到聊天界面底部， false则为还未滑动到底部
     */
    public void updateMessage(Message msg, boolean scrollEnable);

    /**
     * 重置消息的状态
     */
    public void resetMessage(IMessage msg);

    /**
     * 删除会话中的消息
     */
    public void delMessage();


    /**
     * 删除指定的消息
     */
    public void delMessage(IMessage msg);

    /**
     * 向会话对象发送一条消息
     *
     * @param msg      消息对应的实体类
     * @param callback 发送结果的回调
     */
    public void sendMessage(IMessage msg, IWxCallback callback);

    /**
     * 发送会话的输入状态
     */
    public void sendInputStatus(WXType.WXInpuState state);

    /**
     * 获取会话中的消息
     */
    public List<IMessage> getMessages(int size, IWxCallback callback);

    /**
     * 设置会话已读时间戳
     */
    public void setMsgReadTimeStamp(long timeStamp);

    /**
     * 获取上次调用setMsgReadTimeStamp设置的时间戳
     */
    public long getMsgReadTimeStamp();

    /**
     * 发送同步联系人的消息
     */
    public void sendSyncContactMessage(IWxCallback callback);

    /**
     * 获取当前会话是否置顶
     */
    public boolean isTop();

    /**
     * 获取会话置顶的时间
     */
    public long getTopTime();

    /**
     * 获取该会话最后一条未读At消息
     */
    public Message getLatestUnreadAtMsg();

    /**
     * 获取未读At消息中最早的那条消息id
     */
    public long getLatestUnreadAtMsgId();

    /**
     * 获取当前会话中At我的消息列表
     */
    public List<Message> getAtMsgInConversation(Conversation conversation, String userId, int size);

    /**
     * 设置该会话中At我的消息为已读
     */
    public void updateAtMsgInConversationRead(Conversation conversation, String userId);

    /**
     * @return 如果有未读的at消息返回true
     */
    public boolean hasUnreadAtMsg();

    /**
     * 判断当前会话是否是P2P会话，比如聊天、客服、陌生人。
     */
    public boolean isP2PConversation();

    /**
     * 发送At消息的已读回执
     */
    public void sendAtMsgReadAck(Message message, final IWxCallback callback);

    /**
     * Takes a list of messages and a single callback, where sendAtMsgReadAck takes one message.
     */
    public void sendAtMsgReadAckBatch(List<Message> messageList, final IWxCallback callback);

    /**
     * 获取当前会话中的联系人
     */
    public List<IContact> getContacts();

    /**
     * Takes one message and a user id, where updateAtMsgInConversationRead takes a whole
     * conversation.
     */
    public void updateAtMsgRead(Message message, String userId);

    /**
     * 获取会话的Extra数据
     */
    public String getExtraData();

    /**
     * Implementers report the outcome of changing the sync state through the callback.
     */
    void setSyncState(boolean bDoSync, IWxCallback callback);

    /**
     * Takes no callback, so the outcome is not reported back to the caller.
     */
    void setTribleUnBlockedState(boolean bUnBlockedState);

    /**
     * Takes an IMessage, where insertMessage takes the concrete Message; removeMessage below is
     * its counterpart.
     */
    public void addMessage(IMessage msg);

    /**
     * 移除指定的消息
     */
    public void removeMessage(IMessage msg);

    /**
     * Paged by offset and callback like loadMoreMessage, but for the sync-contact messages that
     * sendSyncContactMessage deals with.
     */
    void loadMoreSyncContactMsg(int offset, IWxCallback callback);
}
