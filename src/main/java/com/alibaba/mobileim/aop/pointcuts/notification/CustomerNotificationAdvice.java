/*
 * Hooks for message notifications: tip text, ticker, app name, icon and sound resources, launch
 * intents, and per-message switches for quiet, vibration, sound and whether to notify at all.
 */
package com.alibaba.mobileim.aop.pointcuts.notification;

import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

public interface CustomerNotificationAdvice extends Advice {

    String getNotificationTips(YWConversation conversation, YWMessage message, int count);

    /**
     * Overload returning a CharSequence and given an IMSmilyCache, so the text can carry spans
     * rather than a plain String.
     */
    CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int count, IMSmilyCache cache);

    boolean needQuiet(YWConversation conversation, YWMessage message);

    boolean needVibrator(YWConversation conversation, YWMessage message);

    boolean needSound(YWConversation conversation, YWMessage message);

    boolean needNotification(YWConversation conversation, YWMessage message);

    String getAppName();

    int getNotificationIconResID();

    Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int notificationId);

    /**
     * Overload also given originalIntent, so it can amend that intent or return another.
     */
    Intent getCustomNotificationIntent(Intent originalIntent, YWConversation conversation, YWMessage message, int notificationId);

    int getNotificationSoundResId();

    String getTicker(YWConversation conversation, YWMessage message, int notificationId);
}
