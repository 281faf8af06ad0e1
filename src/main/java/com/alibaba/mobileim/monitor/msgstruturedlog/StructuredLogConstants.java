/*
 * Defines the lifecycle keys and push-way codes stored in structured message logs, and maps them
 * to readable labels for reports. getDesc(String) covers the four receive-side and two send-side
 * lifecycle keys, and getDesc(int) covers the two push ways. Any other value is logged as an error
 * and yields "Unknown".
 */
package com.alibaba.mobileim.monitor.msgstruturedlog;

import com.alibaba.mobileim.channel.util.WxLog;

public class StructuredLogConstants {

    private static final String TAG = "StructuredLogConstants";

    public static final String PUSH_WAY = "PushWay";

    /**
     * Codes kept in a record's push way. MsgStructuredLogUtil chooses OFFLINE when the message
     * arrived offline.
     */
    interface PushWay {
        int ONLINE = 0;
        int OFFLINE = 1;
    }

    /**
     * Keys of a record's lifecycle map, each mapped to a millisecond timestamp.
     */
    interface RecMsgLifecycle {
        /**
         * 消息到达
         */
        String ARRIVE = "arrive";
        /**
         * 客户端回ACK
         */
        String ACK = "recAck";
        /**
         * 闪现通知用户
         */
        String NOTIFY = "notify";
        /**
         * 消息展现
         */
        String READ = "read";
    }

    interface SendMsgLifecycle {
        /**
         * 发送消息，调服务端接口
         */
        String SEND = "send";
        /**
         * 服务端回复消息
         */
        String REC_ACK = "sendAck";
    }

    /**
     * A null flag throws NullPointerException, because a switch on a String calls hashCode first.
     */
    public static String getDesc(String flag) {
        String desc = "";
        switch (flag) {
            case RecMsgLifecycle.ARRIVE:
                desc = "消息已到达";
                break;
            case RecMsgLifecycle.ACK:
                desc = "客户端回ACK";
                break;
            case RecMsgLifecycle.NOTIFY:
                desc = "消息已提醒";
                break;
            case RecMsgLifecycle.READ:
                desc = "消息已展现";
                break;
            case SendMsgLifecycle.SEND:
                desc = "消息已发送";
                break;
            case SendMsgLifecycle.REC_ACK:
                desc = "服务端回ACK";
                break;
            default:
                WxLog.e(TAG, "flag: " + flag);
                desc = "Unknown";
                break;
        }

        return desc;
    }

    /**
     * Labels only 0 and 1; any other code is logged and reported as "Unknown".
     */
    public static String getDesc(int flag) {
        String desc = "";
        switch (flag) {
            case PushWay.ONLINE:
                desc = "在线";
                break;
            case PushWay.OFFLINE:
                desc = "离线";
                break;
            default:
                WxLog.e(TAG, "flag: " + flag);
                desc = "Unknown";
                break;
        }

        return desc;
    }
}
