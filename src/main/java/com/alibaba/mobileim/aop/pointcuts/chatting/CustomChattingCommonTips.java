package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Hooks that replace the chat window's default text and decide the offline-send path. The String
 * hooks receive the default text (originalContent, originalTimeStr), so returning it unchanged
 * keeps the stock display. When onSendMessageOffline returns true, that send goes the
 * offline-message way.
 */
public interface CustomChattingCommonTips{
	
	/**
	 * 当发信息遭遇黑名单情况时的提示文本
	 * 
	 * @param chattingFragment 聊天窗口Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 * @return                 提示文本
	 */
	String getTipsForSendingMsgToBlackContact(Fragment chattingFragment, YWConversation conversation);
	
	/**
	 * 是否通过系统不支持的UI接口离线发消息，如果是，则本次发消息会走离线消息方式
	 * 
	 * @param chattingFragment 聊天窗口Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 * @param message          YWMessage消息对象
	 * @return true表示不支持该UI接口离线发消息，发消息将走离线消息方式；false表示支持该UI接口离线发消息
	 */
	boolean onSendMessageOffline(Fragment chattingFragment, YWConversation conversation, YWMessage message);
	
	/**
	 * 拦截接收到的系统消息UI显示，使之改成开发者需要显示的文本显示
	 * 
	 * @param chattingFragment Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation      聊天窗口的Conversation对象
	 * @param originalContent  原始的系统消息文本内容
	 * @return                 开发者需要显示的系统消息文本内容
	 */
	String getSystemMessageContent(Fragment chattingFragment, YWConversation conversation, String originalContent);
	
	/**
	 * 拦截聊天窗口时间显示，使之改成自定义时间显示，如“xxx年xxx月”
	 * 
	 * @param chattingFragment Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 * @param originalTimeStr  原始的时间文本字符串
	 * @return                 开发者需要显示的聊天窗口时间显示文本
	 */
	String getCustomTimeString(Fragment chattingFragment, YWConversation conversation, String originalTimeStr);
	
	
}
