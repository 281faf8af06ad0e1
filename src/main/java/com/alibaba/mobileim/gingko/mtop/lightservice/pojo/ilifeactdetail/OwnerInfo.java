/*
 * Holds an owner's profile: user id, nick, name, avatar, status, summary and a list of skill
 * strings.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import java.util.List;

public class OwnerInfo {

    private String userId;
    /**
     * nick and name are stored separately and never derived from one another.
     */
    private String nick;
    private String name;
    private String avatar;
    /**
     * status is free text; the class does not restrict which values it may take.
     */
    private String status;
    private String summary;
    /**
     * No empty-list default; getSkills returns null until setSkills is called, so check before
     * iterating.
     */
    private List<String> skills;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getSkills() {
        return skills;
    }

    public void setSkills(List<String> skills) {
        this.skills = skills;
    }
}
