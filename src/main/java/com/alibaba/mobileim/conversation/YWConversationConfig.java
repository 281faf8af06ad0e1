/*
 * Holds a process-wide switch for merged conversation display in a static field that all callers
 * share, and derives the main-account switch from it.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWChannel;

/**
 * im会话相关配置项
 * 
 */
public class YWConversationConfig {
	private static boolean isConversationMerged = true;

	/**
	 * 设置im会话是否合并显示
	 * @param isMerged true:合并
	 */
	public static void setConversationMerged(boolean isMerged) {
		isConversationMerged = isMerged;
	}

	/**
	 * 判定im会话是否合并显示
	 * @return true:合并
	 */
	public static boolean isConversationMerged() {
		return isConversationMerged;
	}
	/**
	 * 判定IM聊天消息和云旺消息是否合并显示，appId为2时不合并
	 * 
	 */
	public static boolean isChangeToMainAccount(){
		// An app id of 2 forces false, whatever the merge flag is.
		return YWChannel.getAppId() == 2?false:isConversationMerged();
	}
}
