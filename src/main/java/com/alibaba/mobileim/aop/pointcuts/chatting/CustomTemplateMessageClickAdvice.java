/*
 * One hook for a tap on template message content, given the action String, a hasMore flag, the
 * tapped View and an IWxCallback.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.channel.event.IWxCallback;

public interface CustomTemplateMessageClickAdvice extends Advice {

    boolean clickTemplateContent(Fragment fragment, String action, boolean hasMore, View view, IWxCallback callback);
}
