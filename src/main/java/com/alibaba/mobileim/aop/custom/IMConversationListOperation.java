/*
 * Default conversation-list hooks for item heads, names and clicks. Every getter returns null or 0
 * and every click hook returns false or does nothing, so a subclass overrides only the hooks it
 * changes.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemClickAdvice;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public class IMConversationListOperation extends BaseAdvice implements CustomConversationAdvice,CustomConversationItemClickAdvice{
	public IMConversationListOperation(Pointcut pointcut) {
		super(pointcut);
	}
	/****************会话列表个性化接口 **************************/
	@Override
	public String getConversationHeadPath(Fragment fragment,
			YWConversation mConversation) {
		return null;
	}
	@Override
	public int getConversationDefaultHead(Fragment fragment,
			YWConversation mConversation) {
		return 0;
	}

	@Override
	public String getConversationName(Fragment fragment,
			YWConversation mConversation) {
		return null;
	}
	@Override
	public String getConversationNameV2(Fragment fragment,
			YWConversation mConversation) {
		return null;
	}
	/****************会话列表点击接口 **********************************/
	@Override
	public boolean onItemClick(Fragment fragment, YWConversation mConversation) {
		// Returns false for every conversation; the void onConversationItemClick below is a
		// separate hook and also does nothing.
		return false;
	}

	/**
	 * Two overloads share this name: this one returns false, while the three-argument one below
	 * receives the chosen menu string and ignores it; getLongClickMenuList returns null, so no
	 * menu strings come from here.
	 */
	@Override
	public boolean onConversationItemLongClick(Fragment fragment,
			YWConversation mConversation) {
		return false;
	}

	@Override
	public void onConversationItemClick(Fragment fragment,
			YWConversation mConversation) {
		
	}

	@Override
	public List<String> getLongClickMenuList(Fragment fragment,
			YWConversation mConversation) {
		
		return null;
	}

	@Override
	public void onConversationItemLongClick(Fragment fragment,
			YWConversation mConversation, String menu) {
		
	}

	@Override
	public Intent getConversationItemClickIntent(Fragment fragment,
			YWConversation mConversation) {
		
		return null;
	}	
}
