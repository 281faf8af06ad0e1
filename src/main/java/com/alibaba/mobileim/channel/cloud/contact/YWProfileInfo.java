package com.alibaba.mobileim.channel.cloud.contact;

/**
 * A user found by the online search: id, app key, nick and picture.
 */
public class YWProfileInfo {

    public String userId;
    public String appkey;
    public String nick;
    public String icon;

    public YWProfileInfo(String userId, String appkey) {
        this.userId = userId;
        this.appkey = appkey;
    }

    /**
     * Takes the nick and picture of another profile of the same user.
     */
    public void updateValue(YWProfileInfo info) {
        nick = info.nick;
        icon = info.icon;
    }
}
