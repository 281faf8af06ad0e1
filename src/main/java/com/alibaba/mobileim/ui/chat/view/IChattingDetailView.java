package com.alibaba.mobileim.ui.chat.view;

/**
 * 聊天窗口需要用到的一些方法
 * 
 */
public interface IChattingDetailView {
    /**
     * 设置会话的名称
     * @param converationName
     */
    void setConversationName(String converationName);
    /**
     * 显示菜单界面
     */
    void showMenu();
    /**
     * 需要权限认证进行拦截
     * @param uid， 当前聊天对象id
     * @param cnhhupanName，当前聊天窗口的会话id
     * @param code， 返回值
     */
    void onNeedAuthCheck(long uid, String cnhhupanName, String code);
    /**
     * 显示听筒模式
     * @param isShowEarpiece
     */
    public void showEarpieceBackground(boolean isShowEarpiece);
    /**
     * 隐藏键盘
     */
    public void hidKeyBoard();
    /**
     * 显示听筒扬声器切换
     */
    void showEarmode(boolean isOpen);
    /**
     * Opens the settings dialog of this chat window. It takes no arguments and reports nothing
     * back.
     */
    void showSettingDialog();
}
