package com.alibaba.mobileim.ui.chat.view;

/**
 * 单聊或群聊菜单实现的方法
 * 
 */
public interface INormalMenuView extends IMenuView{
	
	/**
	 * 设置菜单的名称
	 * @param menuName
	 */
	public void setMenuTitleText(String menuName);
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
	 * 有人离开或进入群
	 */
	public void onRoomMemberChange();
}
