package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * 监听新会话添加的接口
 */
public interface IConverstaionListListener {
    /**
     * 当有新会话添加时，会回调该接口，可以通过IConverstaion对象获取会话信息
     */
    public void onNewConversation(IConversation cvs);

    /**
     * 当有已存在的会话有变动时，如会话最后一条消息改变，未读消息个数改变，会回调该接口，可以通过IConverstaion对象获取会话信息
     * 
     * @Note 在回调函数中进行UI刷新操作时，需要注意UI刷新频率，该函数可能被频繁回调，可以设置UI刷新时间间隔
     */
    public void onUpdateConversation(IConversation cvs);
    
    /**
     * 当会话被删除时，会回调该接口，可以通过IConverstaion对象获取会话信息
     */
    public void onDelConversation(IConversation cvs);
}
