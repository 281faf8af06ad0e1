package com.alibaba.mobileim.ui.videochat;

/**
 * A member of a multi-person call: the account, its uid in the call's channel, and whether it has
 * been invited and not answered yet.
 */
public class VideoChatRoomMember {

    private String account;
    private int uid;
    private boolean inviting;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isInviting() {
        return inviting;
    }

    public void setInviting(boolean inviting) {
        this.inviting = inviting;
    }
}
