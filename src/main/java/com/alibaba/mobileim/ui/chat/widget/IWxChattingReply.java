package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.gingko.model.message.IMessage;

/**
 * 回复栏操作接口
 *
 */
public interface IWxChattingReply {

    /**
     * 在消息窗口点击回复栏
     */
    void onReplyBarClick();

    /**
     * 带动画显示标题
     */
    void showTitleWithAnim();

    /**
     * 显示尺码编辑框
     * @param hint
     * @param isPicMessage
     */
    void showClothingSizeEditView(String hint, boolean isPicMessage);

    /**
     * 带动画隐藏标题
     */
    void hideTitleWithAnim();

    /**
     * 选择联系人
     */
    void onSelectPeople();

    /**
     * 发送消息
     * @param msg
     */
    void sendMessage(IMessage msg);

    /**
     * 消息窗口准备发送对应类型消息提示，为了更新消息发送的视图
     * @param mediaType
     */
    void onPrepareMsg(int mediaType);

    /**
     * 消息窗口取消发送对应类型的消息提示，为了更新消息发送的视图
     * @param mediaType
     */
    void stopPrepareMsg(int mediaType);

    /**
     * 在消息窗口点击客户卡片查看客户详情
     * @param isBlackStoreVisible
     */
    void onProfileCardClick(boolean isBlackStoreVisible);
}
