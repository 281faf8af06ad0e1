package com.alibaba.mobileim.ui.chat.view;

/**
 * 群聊窗口的相关操作
 * 
 */
public interface ITribeChattingDetailView extends IChattingDetailView{
	/**
	 * 该群接受消息方式
	 * @param receiveState
	 */
    public void setTribeReceiveToastVisible(boolean receiveState);
    /**
     * 显示点击@消息后的提示框
     * @param nick
     */
    public void showKickDialog(String nick);
}
