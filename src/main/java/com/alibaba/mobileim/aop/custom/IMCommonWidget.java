/*
 * Default answers for shared widget hooks: no custom dialog, no custom toast, the pull-to-refresh
 * view kept shown, and no title bar theme, with each method ignoring its arguments.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.widget.CustomCommonWidgetAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

public class IMCommonWidget extends BaseAdvice implements CustomCommonWidgetAdvice{

	public IMCommonWidget(Pointcut pointcut) {
		super(pointcut);

	}
	@Override
	public AlertDialog getCustomDialog(Context context, int dialogId, IYWAlertParams params, YWConversation conversation, YWMessage message) {
		return null;
	}

	/**
	 * Returns false, reporting that no custom toast was shown.
	 */
	@Override
	public boolean showCustomToast(Context context, String tips, int duration) {
		return false;
	}

	/**
	 * Public page codes 1 and 2; needHidePullToRefreshView receives an int page but returns false
	 * without reading it.
	 */
	public static final int PAGE_CHATTING_FRAGMENT=1;
	public static final int PAGE_CONVERSATION_FRAGMENT=2;

	@Override
	public boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int page) {
		return false;
	}

	@Override
	public YWTitleBarTheme getTitleBarTheme() {
	    return null;
	}

}
