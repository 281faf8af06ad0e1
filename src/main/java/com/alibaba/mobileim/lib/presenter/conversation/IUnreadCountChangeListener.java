/*
 * Callback for a conversation's unread count changes, receiving the old and new counts.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

public interface IUnreadCountChangeListener {
    void onUnreadCountChange(int oldUnread, int unread);
}
