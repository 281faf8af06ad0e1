package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * 服务号
 */
public interface IPublicConversation extends IConversation {
    
}
