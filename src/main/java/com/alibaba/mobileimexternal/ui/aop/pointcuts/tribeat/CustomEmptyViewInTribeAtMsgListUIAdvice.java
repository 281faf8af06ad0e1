/*
 * An Advice with one hook that builds the empty @ message list view from a Context.
 */
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制@消息列表为空时的界面
 */
public interface CustomEmptyViewInTribeAtMsgListUIAdvice extends Advice {

    View getCustomEmptyViewInTribeAtMsgList(Context context);
}
