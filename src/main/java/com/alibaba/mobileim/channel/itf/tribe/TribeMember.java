package com.alibaba.mobileim.channel.itf.tribe;

/**
 * A member of a tribe: user id, nick in the tribe and role.
 */
public class TribeMember {

    private String uid;
    private String nick;
    private String role;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
