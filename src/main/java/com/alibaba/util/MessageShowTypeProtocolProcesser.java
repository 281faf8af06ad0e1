package com.alibaba.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONObject;

/**
 * How a message is shown (YWEnum.MessageShowType) travels with it: as the "showtype" parameter of
 * its URL, or as the "showType" field of a synced message's extra data.
 */
public class MessageShowTypeProtocolProcesser {

    private static final String PARAM = "showtype";

    public static void reworkMessageToSetShowTypeByURL(IMsg msg) {
        String content = msg.getContent();
        if (TextUtils.isEmpty(content) || !content.contains(PARAM + "=")) {
            return;
        }
        String value = Uri.parse(content).getQueryParameter(PARAM);
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            msg.setShowType(YWEnum.MessageShowType.valueOf(Integer.parseInt(value)));
        }
    }

    /**
     * The URL without its showtype parameter.
     */
    public static String reworkURLBasedOnShowType(IMsg msg, YWEnum.MessageShowType showType) {
        String content = msg.getContent();
        if (TextUtils.isEmpty(content) || !content.contains(PARAM + "=")) {
            return content;
        }
        return content.replaceAll("[?&]" + PARAM + "=\\d+", "").replaceFirst("^([^?]*)&", "$1?");
    }

    public static void useExtDataToProcessShowTypeOfCloudSyncMessage(IMsg msg, JSONObject ext) {
        if (ext != null && ext.has("showType")) {
            msg.setShowType(YWEnum.MessageShowType.valueOf(ext.optInt("showType")));
        }
    }
}
