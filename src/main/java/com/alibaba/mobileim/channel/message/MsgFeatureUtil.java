package com.alibaba.mobileim.channel.message;

import java.util.Map;

/**
 * Features of a message set in its extra info: "noLastRct" keeps it from becoming the latest
 * message of its conversation, "noRead" keeps it from counting as unread.
 */
public class MsgFeatureUtil {

    private static boolean flag(IMsg msg, String key) {
        Map<String, String> info = msg == null ? null : msg.getMsgExInfo();
        return info != null && "1".equals(info.get(key));
    }

    public static boolean isNoLastRct(IMsg msg) {
        return flag(msg, "noLastRct");
    }

    public static boolean isNoRead(IMsg msg) {
        return flag(msg, "noRead");
    }
}
