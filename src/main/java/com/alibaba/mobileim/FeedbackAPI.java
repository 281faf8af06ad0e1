/*
 * Static facade over a feedback implementation that a support plugin kit factory supplies. The
 * static initializer asks SupportPluginKitFactoryMgr for a factory once, when the class loads, and
 * builds the feedback delegate from it. If no factory is found, the delegate stays null. Every
 * forwarding method then throws IllegalStateException carrying the manager's hint instead of
 * calling through. Only setCustomContact works without the plugin; it just stores two static
 * values.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportFeedbackAPI;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;

import org.json.JSONObject;

public class FeedbackAPI {
	public static IWxCallback sActivityLoginCallback = null;
	public static String sFeedbackAccount = null;
	public static String sFeedbackAccountName = null;
    
	/**
	 * Set together with sHideContactView through setCustomContact.
	 */
	public static String sCustomContact = null;
	public static boolean sHideContactView = false;
	
	static {
		IXSupportPluginKitFactory pluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
		if (pluginKitFactory != null) {
			mSupportFeedbackAPI = pluginKitFactory.createSupportKit().createFeedbackAPI();
		}
	}
	
	/**
	 * Declared after the static block that assigns it. Because this declaration has no
	 * initializer, the value set there is kept and not reset to null.
	 */
	public static IXSupportFeedbackAPI mSupportFeedbackAPI;
	
	/**
	 * Forwards to the plugin delegate, or throws IllegalStateException when no plugin was found at
	 * class load.
	 */
	public static String getFeedbackAppkey() {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		return mSupportFeedbackAPI.getFeedbackAppkey();
	}
	
	/**
	 * 初始化反馈参数<br/>
	 * @param feedbackAccount String 反馈客服帐号
	 * @param feedbackAccountName String反馈客服帐号昵称
	 * @param callback 回调
	 */
	public synchronized static void initFeedback(Context context, String feedbackAccount, String feedbackAccountName, IWxCallback callback) {
		// The method is synchronized on the FeedbackAPI class, so concurrent init calls reach the
		// delegate one at a time; the other forwarders are not synchronized.
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSupportFeedbackAPI.initFeedback(context, feedbackAccount, feedbackAccountName, callback);
	}
	
    /**
     * 判断是否是“意见反馈”的聊天
     * @return true 表示是反馈聊天
     */
	public boolean isFeedbackChat(String targetId) {
		// Unlike the other forwarders this is an instance method, so callers need a FeedbackAPI
		// object even though all the state it uses is static.
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		return mSupportFeedbackAPI.isFeedbackChat(targetId);
	}
	
	/**
	 * 设置应用扩展参数
	 * @param extInfo
	 */
	public static void setAppExtInfo(JSONObject extInfo) {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSupportFeedbackAPI.setAppExtInfo(extInfo);
	}
	
	/**
	 * 获取反馈客服消息未读数
	 * @param callback
	 */
	public static void getFeedbackUnreadCount(String feedbackAccount, IWxCallback callback) {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSupportFeedbackAPI.getFeedbackUnreadCount(feedbackAccount, callback);
	}
	
	/**
	 *
	 * 清理未读数
	 * @param feedbackAccount
	 * @param callback
	 */
	public static void clearFeedbackUnreadCount(String feedbackAccount, IWxCallback callback) {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSupportFeedbackAPI.clearFeedbackUnreadCount(feedbackAccount, callback);
	}
	
	/**
	 * @return 返回打开反馈咨询activity的intent
	 */
	public static Intent getFeedbackActivityIntent() {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		return mSupportFeedbackAPI.getFeedbackActivityIntent();
	}
	
	/**
	 * 异步获取意见反馈入口
	 * @param callback 回调
	 */
	public static void asyncGetFeedbackFragmentIntent(IWxCallback callback) {
		if (mSupportFeedbackAPI == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSupportFeedbackAPI.asyncGetFeedbackFragmentIntent(callback);
	}
	
	/**
	 * Stores both values without touching the plugin delegate, so this call succeeds even when no
	 * feedback plugin was loaded.
	 */
	public static void setCustomContact(String customContact, boolean hideContactView) {
		sCustomContact = customContact;
		sHideContactView = hideContactView;
	}
}
