package com.alibaba.mobileim.gingko.presenter.conversation;

/** 
 * <p>单聊会话</p> 
 */
public interface IP2PConversation extends IConversation {

    /**
     * 获取最近一条消息作者的Id
     */
    public String getLatestAuthorId();
    /**
     * 获取最近一条消息作者的名字
     */
    public String getLatestAuthorName();

}
