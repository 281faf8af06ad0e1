/*
 * Holds one unfinished share message and one share Intent in static fields behind a single eagerly
 * built instance, so a share received before login can be stored now and read or cleared later.
 */
package com.alibaba.mobileim.ui.sharereceive;

import android.content.Intent;

import com.alibaba.mobileim.gingko.model.message.Message;

/**
 * 分享模块的本地缓存
 * 
 */

public class ShareLocalCache {

	/**
	 * Both fields are static, so the instance setters below change process-wide state and every
	 * caller sees the same values.
	 */
	private static Message sUnsendShareMsg;
	private static Intent sIntent;
	private static ShareLocalCache instance = new ShareLocalCache();

	private ShareLocalCache(){
	    
	    
	    
	}
	
	public static ShareLocalCache getInstance() {
		return instance;
	}

	/**
	 * 获取没有处理完的分享消息
	 */
	public Message getShareMsg() {
		return sUnsendShareMsg;
	}

	/**
	 * 保存没有处理完的分享消息
	 */
	public void setShareMsg(Message unsendShareMsg) {
		this.sUnsendShareMsg = unsendShareMsg;
	}

	/**
	 * 清除没有处理完的分享消息
	 */
	public void clearShareMsg() {
		sUnsendShareMsg = null;
	}

	public void setIntent(Intent intent) {
		this.sIntent = intent;
	}

	public Intent getsIntent() {
		return sIntent;
	}

	public void clearIntent() {
		sIntent = null;
	}
}
