package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * 通话记录
 */
public interface IPhoneConversation extends IConversation {
	
}
