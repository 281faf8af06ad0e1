/*
 * Default notification hooks for incoming messages: notifications are requested, while sound,
 * vibration and quiet mode are not, and the icon, sound resource, intents, ticker, tips and app
 * name are all left as 0 or null.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.notification.CustomerNotificationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

public class IMNotification extends BaseAdvice implements CustomerNotificationAdvice {

	public IMNotification(Pointcut pointcut) {
		super(pointcut);

	}
	@Override
	public int getNotificationSoundResId() {
		return 0;
	}
	@Override
	public int getNotificationIconResID() {
		return 0;
	}

	/**
	 * Both intent overloads return null; the four-argument one also ignores the Intent passed in
	 * rather than returning it.
	 */
	@Override
	public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int msgSource) {
		return null;
	}

	@Override
	public Intent getCustomNotificationIntent(Intent intent, YWConversation conversation, YWMessage message, int msgSource) {
		return null;
	}

	@Override
	public String getTicker(YWConversation conversation, YWMessage message, int msgSource) {
		return null;
	}

	@Override
	public String getNotificationTips(YWConversation conversation, YWMessage message, int msgSource) {
		return null;
	}

	/**
	 * The IMSmilyCache overload returns null as well, like the String overload above it.
	 */
	@Override
	public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int msgSource, IMSmilyCache smilyCache) {
		return null;
	}

	/**
	 * The only true default: a notification is wanted for every conversation and message.
	 */
	@Override
	public boolean needNotification(YWConversation conversation, YWMessage message) {
		return true;
	}

	@Override
	public boolean needSound(YWConversation conversation, YWMessage message) {
		return false;
	}

	@Override
	public boolean needVibrator(YWConversation conversation, YWMessage message) {
		return false;
	}

	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		return false;
	}

	@Override
	public String getAppName() {
		return null;
	}
}
