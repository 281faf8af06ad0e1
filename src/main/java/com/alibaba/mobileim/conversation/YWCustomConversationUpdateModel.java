/*
 * Mutable carrier of the values used to create or update one custom conversation: identity, shown
 * content, latest time, unread count, pin time and extra data. Every field starts at null or zero,
 * so an unset latest time is 0 and an unset top value means the conversation is not pinned.
 */
package com.alibaba.mobileim.conversation;

/**
 * 更新或创建自定义会话时的数据
 */
public class YWCustomConversationUpdateModel {

    private String mIdentity;
    private String mContent;
    private long mLastestTime;
    private int mUnreadCount;
    /**
     * This is a long, not a boolean, because it holds the pin time itself.
     */
    private long mTop;
    private String mExtraData;

    /**
     * @return 自定义会话的标识
     */
    public String getIdentity() {
        return mIdentity;
    }

    public void setIdentity(String identity) {
        mIdentity = identity;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * @return 最后一条消息的时间，单位毫秒
     */
    public long getLastestTime() {
        return mLastestTime;
    }

    public void setLastestTime(long lastestTime) {
        mLastestTime = lastestTime;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    /**
     * There is no range check, so a negative count is stored as given.
     */
    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    /**
     * @return 置顶时间，0为不置顶
     */
    public long getTop() {
        return mTop;
    }

    public void setTop(long top) {
        mTop = top;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }
}
