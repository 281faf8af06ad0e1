package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * 联系人申请的消息
 *
 */
public interface IContactSysConversation extends ISysConversation {
	
}
