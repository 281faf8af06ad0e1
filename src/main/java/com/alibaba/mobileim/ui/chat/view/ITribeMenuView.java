package com.alibaba.mobileim.ui.chat.view;

/**
 * 群聊窗口菜单界面的相关方法
 * 
 */
public interface ITribeMenuView extends IMenuView {
    /**
     * 设置群聊人数
     * 
     * @param number
     */
    public void setTribeNumber(String number);

    /**
     * 设置群简介
     * 
     * @param announce
     */
    public void setTribeAnnounce(String announce);

    /**
     * 设置群接受消息方式
     * 
     * @param isRingMode
     */
    public void setTribeReceiveState(boolean isRingMode);

    /**
     * 设置群@消息接受方式
     * 
     * @param molde
     */
    void setTribeAtMsgReceiveState(int molde);
}
