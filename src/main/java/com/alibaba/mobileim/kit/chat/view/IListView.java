/*
 * Interface the presenter uses to control the chat message list: load states, positioning and
 * scrolling, the cloud view, and a prompt when a new message arrives out of sight.
 */
package com.alibaba.mobileim.kit.chat.view;

/**
 * 聊天消息列表
 */
public interface IListView {

    void onLoadMsg();

    void finishLoadMsg();

    void onloadMoreMsg();

    /**
     * @param force 是否不管当前位置都滚到底部
     */
    void setListAutoScroll(boolean force);

    void setListToPosition(int position);

    void scollListToPosition(int position);

    void showCloudView();

    void hideCloudView();

    /**
     * 有新消息到达但当前不在列表底部
     */
    void onInvisibleItemComing();
}
