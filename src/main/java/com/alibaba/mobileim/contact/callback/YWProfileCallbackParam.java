/*
 * Carries the arguments of a profile lookup: user id, app key, a network-query flag and the scope
 * of information requested.
 */
package com.alibaba.mobileim.contact.callback;

/**
 * 查询接口附加参数
 */
public class YWProfileCallbackParam {
    /**
     * 是否需要网络查询
     */
    public boolean isSync;
    /**
     * 查询信息范围
     */
    public ProfileType flag = ProfileType.P2pChat;

    public String userid;

    public String appkey;

    /**
     * Leaves flag at its default P2pChat scope. isSync stays false under both constructors.
     */
    public YWProfileCallbackParam(String userid, String appkey){
        this.userid=userid;
        this.appkey=appkey;
    }

    public YWProfileCallbackParam(String userid, String appkey, ProfileType type){
        this.userid=userid;
        this.appkey=appkey;
        this.flag = type;
    }
    /**
     * 查询信息范围，详细说明见各个枚举类表述
     */
    public enum ProfileType {
        /**
         * 点对点聊天可见信息
         */
        P2pChat,
        /**
         * 群聊可见信息
         */
        TribeChat,
    }
}
