/*
 * Two hooks are described in place below; the last two decide on the pull-to-refresh view and the
 * title bar theme.
 */
package com.alibaba.mobileim.aop.pointcuts.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

/**
 * 定制通用控件：提示、对话框、下拉刷新和标题栏主题
 */
public interface CustomCommonWidgetAdvice extends Advice {

    /**
     * @return 返回true表示已自行提示
     */
    boolean showCustomToast(Context context, String message, int duration);

    /**
     * @return 自定义对话框，返回null时用默认对话框
     */
    AlertDialog getCustomDialog(Context context, int dialogId, IYWAlertParams params, YWConversation conversation, YWMessage message);

    /**
     * Decided per Activity and conversation from firstVisibleItem, the top visible list position.
     */
    boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int firstVisibleItem);

    /**
     * Takes no arguments, so the theme cannot vary by conversation.
     */
    YWTitleBarTheme getTitleBarTheme();
}
