/*
 * Tells whether a Message or YWMessage holds a device message, and parses its content into a
 * DeviceMsg. Both overloads share one content test. unpackDeviceMessage throws JSONException when
 * the content is not a JSON object with an int "type".
 */
package com.alibaba.mobileim.utility.custommsg;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;

import org.json.JSONException;

/**
 * Recognises the device messages that DeviceMsgBProcesser stored: custom messages (subtype 66)
 * whose content is the device's JSON.
 */
public class DeviceMsgPProcesser {

    public static final int SUB_TYPE_CUSTOM = 66;

    public static boolean isQianniuDeviceMsg(Message message) {
        return message != null && isDeviceContent(message.getSubType(), message.getContent());
    }

    public static boolean isQianniuDeviceMsg(YWMessage message) {
        return message != null && isDeviceContent(message.getSubType(), message.getContent());
    }

    public static DeviceMsg unpackDeviceMessage(Message message) throws JSONException {
        return new DeviceMsg(message.getContent());
    }

    public static DeviceMsg unpackDeviceMessage(YWMessage message) throws JSONException {
        return new DeviceMsg(message.getContent());
    }

    /**
     * A cheap text test, not a parse. Content such as {"type":2} with leading spaces passes, while
     * {} or text with no quoted type key fails. Passing does not guarantee that the later parse
     * succeeds.
     */
    private static boolean isDeviceContent(int subType, String content) {
        return subType == SUB_TYPE_CUSTOM && content != null && content.trim().startsWith("{")
                && content.contains("\"type\"");
    }
}
