/*
 * Declares what a chat message list view must handle: loading, finishing and running out of
 * messages, scrolling to a position or to the end, and showing or hiding the cloud-message loading
 * view.
 */
package com.alibaba.mobileim.ui.chat.view;

/**
 * 聊天信息列表可能需要的操作
 * 
 */
public interface IListView {
    /**
     * 正在加载消息
     */
    public void onLoadMsg();
    /**
     * 加载消息完成
     */
    public void finishLoadMsg();
    /**
     * 没有更多消息
     */
    public void onNoMoreMsg();
    
    public void onloadMoreMsg();
    
    public void onSyncContactMsg();
    
    /**
     * 更新列表
     */
    public void setListAutoScroll(boolean force);
    
    /**
     * 列表滚动到指定位置
     */
    public void setListToPosition(int position);
    /**
     * 防止没有更多消息是的列表抖动
     * @param position
     */
    public void scollListToPosition(int position);
    /**
     * 显示加载云信息
     */
    public void showCloudView();
    /**
     * 隐藏加载云消息
     */
    public void hideCloudView();
    
}
