/*
 * Routes common widget customizations (toast, alert dialog, pull-to-refresh hiding, title bar
 * theme) to the advice returned by getAdvices(). Each method delegates only when that advice is a
 * CustomCommonWidgetAdvice, and otherwise returns false or null.
 */
package com.alibaba.mobileim.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.widget.CustomCommonWidgetAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

public class CommonWidgetPointcutManager extends PointcutManager {
	public CommonWidgetPointcutManager(Object pointcut){
		super(pointcut);
	}
	
	/**
	 * 支持兼容那些需要定制Toast提示信息的场景，
	 * 供客户实现自定义Toast
	 * @param context
	 * @param message
	 * @param duration
	 */
	public boolean showCustomToast(Context context, String message, int duration){
		// Stays false unless a CustomCommonWidgetAdvice is present and its showCustomToast returns
		// true.
		boolean handled = false;
	    Advice advices = getAdvices();
		if(advices instanceof CustomCommonWidgetAdvice){
			handled = ((CustomCommonWidgetAdvice)advices).showCustomToast(context, message, duration);
		}
		return handled;
	}
	
	/**
	 * 用于定制AlertDialog的接口
	 */
	public AlertDialog getCustomDialog(final Context context, int resId, IYWAlertParams params, final YWConversation conversation, final YWMessage message){
		// Stays null without a CustomCommonWidgetAdvice; resId, params, conversation and message
		// go to the advice as given.
		AlertDialog dialog = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomCommonWidgetAdvice){
			dialog = ((CustomCommonWidgetAdvice)advices).getCustomDialog(context, resId, params, conversation, message);
		}
		return dialog;
	}
	
	public boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int firstVisibleItem) {
		boolean handled = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomCommonWidgetAdvice){
			handled = ((CustomCommonWidgetAdvice)advices).needHidePullToRefreshView(activity, conversation, firstVisibleItem);
		}
		return handled;
	}
	
	/**
	 * Returns null when no CustomCommonWidgetAdvice is installed, so callers must handle a missing
	 * theme.
	 */
	public YWTitleBarTheme getTitleBarTheme(){
		Advice advices = getAdvices();
		if(advices instanceof CustomCommonWidgetAdvice){
			return 	((CustomCommonWidgetAdvice)advices).getTitleBarTheme();
		}else{
			return null;
		}
	}
}
