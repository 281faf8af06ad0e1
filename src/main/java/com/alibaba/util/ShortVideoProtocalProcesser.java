package com.alibaba.util;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Short video messages travel as JSON: resource (the video), pic (its cover) with picW and picH,
 * size, duration, service and degrade_text.
 */
public class ShortVideoProtocalProcesser {

    private static final String TAG = "ShortVideoProtocalProcesser";

    public static void reworkCloudVideoMessage(MessageItem item, List<IMsg> msgs) {
        try {
            JSONObject json = new JSONObject(item.getContent());
            item.setResource(json.optString("resource"));
            item.setPic(json.optString("pic"));
            item.setPicW(json.optInt("picW"));
            item.setPicH(json.optInt("picH"));
            item.setSize(json.optInt("size"));
            item.setDuration(json.optInt("duration"));
            item.setService(json.optString("service"));
            item.setDegrade_text(json.optString("degrade_text"));
            item.setSubType(3);
        } catch (JSONException e) {
            WxLog.w(TAG, "reworkCloudVideoMessage", e);
        } catch (NullPointerException e) {
            WxLog.w(TAG, "reworkCloudVideoMessage: no content");
        }
    }

    public static String packTribeShortVideoMessage(IMsg msg) {
        if (!(msg instanceof IVideoMsg)) {
            return msg.getContent();
        }
        IVideoMsg video = (IVideoMsg) msg;
        JSONObject json = new JSONObject();
        try {
            json.put("resource", video.getResource());
            json.put("pic", video.getPic());
            json.put("picW", video.getPicW());
            json.put("picH", video.getPicH());
            json.put("size", video.getSize());
            json.put("duration", video.getDuration());
            json.put("service", video.getService());
            json.put("degrade_text", video.getDegrade_text());
        } catch (JSONException e) {
            WxLog.w(TAG, "packTribeShortVideoMessage", e);
        }
        return json.toString();
    }
}
