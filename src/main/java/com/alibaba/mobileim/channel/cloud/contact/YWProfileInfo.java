package com.alibaba.mobileim.channel.cloud.contact;

/**
 * A user found by the online search: id, app key, nick and picture.
 */
public class YWProfileInfo {

    public String userId;
    public String appkey;
    public String nick;
    public String icon;
}
