/*
 * Holds constants for the chat-robot feature; ChatRobotManager fills the two action templates by
 * literal text replacement, putting the account lid in place of $!{receiverWwNick} and a bot nick
 * in place of $!{机器人nick}.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

public class ChatRobotConstant {
    public static final  String FIRST_OPEN_SERVER_ROBOT_ACTION="wangx://p2sconversation/package?serviceType=cloud_auto_reply&bizType=3&fromId=$!{receiverWwNick}&toId=$!{机器人nick}&firstTime=true";
    public static final  String FIRST_INSTALL_SERVER_ROBOT_ACTION="wangx://p2sconversation/package?serviceType=cloud_auto_reply&bizType=3&fromId=$!{receiverWwNick}&toId=$!{机器人nick}&firstInstall=true";
    public static final String CHAT_ROBOT_ICON = "https://gw.alicdn.com/tps/TB1UcCtPXXXXXc8apXXXXXXXXXX-120-120.png";
    /**
     * Default robot id, matched case-insensitively against subscribed bot nicks and used as its
     * key in the peer-settings cache.
     */
    public static final String CHAT_ROBOT_ID="cnbotbot小旺机器人";
    public static final String APP_MONITOR_ROBOT="chatRobot";
    public static final String BUTTON="{\"header\":{\"summary\":\"\",\"cstmMsgTrans\":\"0\",\"degrade\":{\"alternative\":\"该消息不支持显示\",\"strategy\":{\"default\":\"0\"}}},\"internal\":{\"customType\":\"50001\"}}";
    public static final String QUERY_PAGE_COUNT = "9";
    public static final String QUERY_ROBOT_DATA="queryRobotData";
}
