package com.alibaba.mobileim.ui.common;

import android.view.View;

/**
 * 展示用户自定义状态、隐身状态、网络状况的标题栏
 * 
 */
public interface IStateTitleView extends IColumnView{
	/**
	 * Title bar states: 0 is online, 1 is stealth.
	 */
	public static final int STATE_LOGIN_ONLINE = 0;//在线状态
	public static final int STATE_LOGIN_Stealth = 1;//隐身状态
	
	/**
	 * 设置左边按钮显示
	 */
	void setLeftButtonVisibility(int visibility);
	
	/**
	 * 设置左边按钮点击监听器
	 * @param tag 状态标签
	 * @param l   监听器
	 */
	void setLeftButtonListener(String tag, View.OnClickListener l);
}
