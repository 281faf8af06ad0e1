package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;

import java.util.List;

/**
 * <p>Description : 部件类会话 </p>
 */
public interface IPluginConversation extends IConversation {

    /**
     * 判断是否是轻服务运营消息
     */
    public boolean isOperationMsg();


    /**
     * 标记某条消息已读
     *
     * @param msg 部件类消息
     */
    public void markPluginMsgRead(IPluginNotifyMessage msg);

    /**
     * 标记全部消息已读
     */
    public void markAllPluginMsgRead();

    /**
     * 获取轻服务扩展数据
     */
    public String getExtendData();

    /**
     * 重新加载消息内容
     */
    public List<IMessage> afreshGetMessages(int size, final IWxCallback callback);

    /**
     * 获取部件ID
     */
    public long getPluginId();

    /**
     * 删除指定的部件消息
     */
    public void delMessage(String plugMsgId);

    /**
     * 获取消息
     */
    public IPluginNotifyMessage getPluginNotifyMsg(String tagId);

    /**
     * 是否还有更多消息
     */
    public boolean hasMoreMessage();

}
