/*
 * Two hooks returning Views for the PC-online notice and the message-alert notice.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

public interface CustomNotifyAdvice extends Advice {

    View getPCOnlineNotifyView(Context context);

    View getMsgNotifyAlertView(Context context);
}
