/*
 * Holds one read receipt as plain fields filled by setters: whose conversation it is, whether that
 * is a tribe, the last read message and its time, a timestamp and a message count. Nothing is
 * checked or derived from these values.
 */
package com.alibaba.mobileim.channel.message;

public class ReadTimeItem implements IReadedNotify {

    private String contact;
    /**
     * The tribe flag is not part of IReadedNotify, so code holding only the interface cannot tell
     * a tribe receipt from a contact receipt.
     */
    private boolean tribe;
    private MessageItem lastMsgItem;
    private long lastMsgTime;
    private long timeStamp;
    private int msgCount;

    @Override
    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public boolean isTribe() {
        return tribe;
    }

    public void setIsTribe(boolean tribe) {
        this.tribe = tribe;
    }

    @Override
    public MessageItem getLastMsgItem() {
        return lastMsgItem;
    }

    public void setLastMsgItem(MessageItem lastMsgItem) {
        this.lastMsgItem = lastMsgItem;
    }

    @Override
    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
