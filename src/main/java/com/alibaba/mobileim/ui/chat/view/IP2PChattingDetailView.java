package com.alibaba.mobileim.ui.chat.view;

/**
 * 单聊窗口需要实现的方法
 * 
 */
public interface IP2PChattingDetailView extends IChattingDetailView{
    
    /**
     * 取消语音mode变化动画
     */
    public void cancelAnimation();
    /**
     * 设置是否为多端登录
     * @param isMultiple
     */
    public void setIsMultiple(boolean isMultiple);
    
	/**
	 * 显示或隐藏标题按钮
	 * @param visibleState
	 */
	public void setMenuTitleButtonVisible(int visibleState);
	/**
	 * 显示或隐藏离开会话按钮
	 * @param visibleState
	 */
	public void setMenuQuitButtonVisible(int visibleState);
	
	/**
	 * 显示或隐藏最近会话按钮
	 * @param visibleState
	 */
	public void setRecentMsgViewVisible(int visibleState);
    
	/**
	 * 设置断认消息界面的可点击性
	 * @param enabled
	 */
	public void setRecentMsgViewEnable(boolean enabled);
	
	/**
	 * 设置菜单的名称
	 * @param menuName
	 */
	public void setMenuTitleText(String menuName);
    /**
     * 有人离开或进入群
     */
    public void onRoomMemberChange();
    
    /**
     * Called when a room is created. Joins and leaves go through onRoomMemberChange instead.
     */
    public void onRoomCreate();
}
