/*
 * Plain holder pairing a room id with a long msgTimes value; both setters assign their argument
 * unchecked.
 */
package com.alibaba.mobileim.channel.itf.mpcsc;

@Deprecated
public class MpcsOffmsgTimes {
    private String roomId_;
    private long msgTimes_;

    public String getRoomId() {
        return roomId_;
    }

    public void setRoomId(String roomId) {
        this.roomId_ = roomId;
    }

    public long getMsgTimes() {
        return msgTimes_;
    }

    public void setMsgTimes(long msgTimes) {
        this.msgTimes_ = msgTimes;
    }

}
