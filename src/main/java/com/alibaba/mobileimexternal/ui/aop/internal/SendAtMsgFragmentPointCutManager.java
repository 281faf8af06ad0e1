/*
 * Lets an integrator customize a Fragment in two ways: its title bar through CustomTitleBarAdvice,
 * and the Intent for @-ing members again through CustomTribeAtAgainAdvice. Each method returns
 * null when the registered advice does not implement its interface.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtAgainAdvice;

import java.util.ArrayList;

public class SendAtMsgFragmentPointCutManager extends PointcutManager<Fragment> {

	public SendAtMsgFragmentPointCutManager(Fragment t) {
		super(t);
	}

	public View getCustomTitle() {
		Advice advice = getAdvices();
		View title = null;
		if (advice instanceof CustomTitleBarAdvice) {
			CustomTitleBarAdvice titleBar = ((CustomTitleBarAdvice) advice);
			// getActivity() supplies both the inflater and the context, so this must run while the
			// Fragment is attached.
			LayoutInflater inflater = (LayoutInflater) pointcut.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			title = titleBar.getCustomTitle(pointcut, pointcut.getActivity(),
					inflater);
		}
		return title;
	}
	
	/**
	 * 
	 * @param context
	 * @param items 这个是对象的list
	 * @return
	 */
	public Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> items,String bizTodoString2,String bizTodoString, long bizTodoLong)
	{
		// The member list and the three bizTodo values reach the advice as given. This method adds
		// nothing to the Intent and returns null when no CustomTribeAtAgainAdvice is registered.
		Advice advice = getAdvices();
		if (advice instanceof CustomTribeAtAgainAdvice) {
			Intent intent = ((CustomTribeAtAgainAdvice) advice).getAtAgainIntent(context, items,bizTodoString2,bizTodoString, bizTodoLong);
			return intent;
		}
		return null;
	}

}
