package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/**
 * Customizes conversation-list rows. getCustomItemViewType picks the row type for a conversation,
 * and getCustomItemViewTypeCount says how many extra types are added. getCustomItemView receives
 * convertView for reuse, so it may arrive already built for an earlier row.
 */
public interface CustomConversationItemAdvice{
	
	/**
	 * 获取当前行数据类型的itemView
	 * @return int值
	 */
	int getCustomItemViewType(YWConversation conversation);
	
	/**
	 * 获取需要加入的itemView类型数
	 * @return int值
	 */
	int getCustomItemViewTypeCount();
	
	/**
	 * 定制新itemView
	 * 
	 * @param fragment 当前会话窗口的Fragment
	 * @param conversation          当前会话窗口的Conversation对象
	 * @param convertView           复用的View
	 * @param position              当前View位置
	 * @param contactHeadLoadHelper 用于加载
	 * @param parentView            父容器
	 * @return View
	 */
	View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int position, YWContactHeadLoadHelper contactHeadLoadHelper, ViewGroup parentView);
	
	/**
	 * 设置会话列表Item的标题View
	 * 
	 * @param chattingFragment 当前会话窗口的Fragment
	 * @param conversation 当前会话窗口的Conversation对象
	 * @param titleTextView 用于设置标题的View
	 */
	void getCustomConversationTitleView(Fragment chattingFragment, YWConversation conversation,
			TextView titleTextView);
	
}
