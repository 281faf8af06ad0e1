/*
 * Holds the package, activity and action names that the share code uses to find the WeChat, Weibo
 * and QQ clients and to address share intents at them.
 */
package com.alibaba.mobileim.gingko.sharesdk.data;

public class AppConfig {
	
	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	public static final String SINA_PACKAGE_NAME = "com.sina.weibo";
	public static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
	public static final String SINA_ACTIVITY_NAME = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
	public static final String FRIEND_ACTIVITY_NAME= "com.tencent.mm.ui.tools.ShareImgUI";
	public static final String TIMELINE_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	public static final String LAUNCER_ACTIVITY_NAME = "com.tencent.mm.ui.LauncherUI";
	
}
