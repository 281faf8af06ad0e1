/*
 * Packs several chat messages into one merged-forward message and unpacks them again for display.
 * createMergedForwardMsg filters the inputs with isMessageCanBeForwarded, serialises each one
 * through convertMessageToJson, and nests the array as a string inside an "internal" string inside
 * the content JSON. createNormalMsgFromForwardMsg reverses this: it parses two levels of
 * string-encoded JSON, rebuilds each Message with convertJsonToMessage, sorts by time and assigns
 * time labels. getContentSummaryFromForwardMsg builds a text preview on top of that unpacking.
 * Location messages travel as "longitude,latitude,text" and are split back by convertGeoMsg.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMergedForwardMsgUtil {
    private static final String TAG = "IMMergedForwardMsgUtil";
    private static final String SUB_TYPE = "subType";
    private static final String CONTENT = "content";
    private static final String FROM = "from";
    private static final String MSG_TIME = "msgtime";
    private static final String MSG_ID = "msgid";
    private static final String URL = "url";
    private static final String PLAY_TIME = "playTime";
    private static final String FILE_SIZE = "fileSize";
    private static final String DISPLAY_NANE = "displayName";

    /**
     * 构造合并转发消息
     * @param msgs 待转发的消息
     * @param summary 合并转发消息的摘要
     * @param isSingleChat 合并消息聊天类型 true:单聊 false:群聊
     * @return 合并转发消息
     */
    @Deprecated
    public static YWMessage createMergedForwardMsg(List<YWMessage> msgs, String summary, boolean isSingleChat) {
        return createMergedForwardMsg(null, msgs, summary, isSingleChat);
    }
    /**
     * 构造合并转发消息
     * @param msgs 待转发的消息
     * @param summary 合并转发消息的摘要
     * @param isSingleChat 合并消息聊天类型 true:单聊 false:群聊
     * @return 合并转发消息
     */
    public static YWMessage createMergedForwardMsg(YWIMCore ywIMCore, List<YWMessage> msgs, String summary, boolean isSingleChat) {
        // Null or empty input throws rather than returning null. In contrast, input where every
        // message is filtered out returns null.
        if (msgs == null || msgs.isEmpty()) {
            throw new WXRuntimeException("illegal argument msgs=" + msgs);
        }
        YWMessage fwdMessage = null;
        JSONArray msgArray = new JSONArray();
        for (YWMessage m : msgs) {
            // The flag is true here, so messages of sub-types 17 and 66 never pass. Only sent
            // messages of sub-types 0, 1, 4 and 8 are packed.
            if (isMessageCanBeForwarded(m, true)) {
                JSONObject msgJson = convertMessageToJson(ywIMCore, (Message) m);
                if (msgJson != null) {
                    msgArray.put(msgJson);
                }
            }
        }

        // Returns null when nothing survived filtering and conversion, so callers must handle a
        // null result.
        if (msgArray.length() <= 0) {
            WxLog.e(TAG, "msgArray length is 0");
            return null;
        }
        Message msg = new Message();
        msg.setMsgId(WXUtil.getUUID());
        // The sub-type of the outer message encodes the chat kind: 17 for single chat and 66 for
        // group chat.
        if(isSingleChat) {
            msg.setSubType(17);
        }else {
            msg.setSubType(66);
        }

        // On JSONException, fwdMessage stays null and null is returned, the same as for an empty
        // array.
        try {
            JSONObject header = new JSONObject();
            header.put("summary", summary);
            JSONObject degrade = new JSONObject();
            String alternative = "对方向你转发了消息，需要使用新版本显示";
            degrade.put("alternative", alternative);
            JSONObject strategy = new JSONObject();
            strategy.put("default", 0);
            degrade.put("strategy", strategy);
            header.put("degrade", degrade);
            JSONObject internal = new JSONObject();
            // data holds the array as a string, and internal is itself stored as a string at the
            // next step. Readers must therefore parse twice, as createNormalMsgFromForwardMsg
            // does.
            internal.put("customType", 40001).put("data", msgArray.toString());

            JSONObject content = new JSONObject();
            content.put("header", header).put("internal", internal.toString());

            msg.setContent(content.toString());
            fwdMessage = msg;
        } catch (JSONException e) {
        }

        return fwdMessage;
    }

    private static JSONObject convertMessageToJson(YWIMCore ywIMCore, Message msg) {
        JSONObject jsonObject = null;
        // isValidMsg returns an empty string for a valid message and a reason otherwise. In debug
        // builds an invalid message throws; in other builds it is logged and null is returned, and
        // the caller skips it.
        String errorInfo = isValidMsg(msg);
        if (!TextUtils.isEmpty(errorInfo)) {
            if (IMChannel.DEBUG) {
                throw new WXRuntimeException("convertMessageToJson msg illegal info=" + errorInfo);

            } else {
                WxLog.e(TAG, "invalid msg, info=" + errorInfo);
            }
        } else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(FROM, msg.getAuthorId());
                jsonObject.put(MSG_TIME, msg.getTime());
                jsonObject.put(MSG_ID, msg.getMsgId());
                jsonObject.put(SUB_TYPE, msg.getSubType());
                jsonObject.put(URL, msg.getImagePreUrl());
                // displayName is written only when a core is given and the profile lookup yields a
                // non-empty show name. Readers use optString, so the key may be absent.
                if (ywIMCore != null) {
                    IYWContact contact = IMBaseProfileUtil.getCustomProfileInfo(ywIMCore.getUserContext(), msg, YWProfileCallbackParam.ProfileType.P2pChat);
                    if(contact != null && !TextUtils.isEmpty(contact.getShowName())) {
                        jsonObject.put(DISPLAY_NANE, contact.getShowName());
                    }
                }
                // Location coordinates are folded into the content. For example, longitude 120.1,
                // latitude 30.2 and text "Lake" give "120.1,30.2,Lake", which convertGeoMsg splits
                // again.
                if (msg.getSubType() == 8) {
                    String content = new StringBuilder().append("" + msg.getLongitude()).append(",").append("" + msg.getLatitude()).append(",").append(msg.getContent()).toString();
                    jsonObject.put(CONTENT, content);
                } else {
                    jsonObject.put(CONTENT, msg.getContent());
                }
            } catch (JSONException e) {
                jsonObject = null;
            }
        }
        return jsonObject;
    }

    /**
     * from, msgtime, msgid, subType and content are required: a missing one throws and the entry
     * becomes null, which the caller drops. Sub-type 2 entries also need playTime and fileSize,
     * and sub-types 1 and 4 need url.
     */
    private static Message convertJsonToMessage(JSONObject jsonObject, String conversationId) {
        Message msg = new Message();
        try {
            msg.setAuthorId(jsonObject.getString(FROM));
            msg.setTime(jsonObject.getLong(MSG_TIME));
            msg.setMsgId(jsonObject.getLong(MSG_ID));
            msg.setSubType(jsonObject.getInt(SUB_TYPE));
            msg.setContent(jsonObject.getString(CONTENT));
            msg.setConversationId(conversationId);
            msg.setAuthorName(jsonObject.optString(DISPLAY_NANE));
            if (msg.getSubType() == 1
                    || msg.getSubType() == 4) {
                msg.setPreviewUrl(jsonObject.getString(URL));
            } else if (msg.getSubType() == 2) {
                msg.setPlayTime(jsonObject.getInt(PLAY_TIME));
                msg.setFileSize(jsonObject.getInt(FILE_SIZE));
            } else if (msg.getSubType() == 8) {
                convertGeoMsg(msg.getContent(), msg);
            }
        } catch (Exception e) {
            WxLog.e(TAG, "converJsonToMessage e=" + e.getMessage());
            msg = null;
        }
        return msg;
    }

    private static void convertGeoMsg(String geoStr, Message msg) {
        String latStr;
        String messageStr;
        String lngStr;
        // Only the first two commas split the string, so the text may itself contain commas. For
        // example, "120.1,30.2,Lake, east" has commas at indexes 5 and 10 and yields longitude
        // 120.1, latitude 30.2 and text "Lake, east". With fewer than two commas the message is
        // left untouched.
        int firstIndex = geoStr.indexOf(",");
        if (firstIndex != -1) {
            int secondIndex = geoStr.indexOf(",", firstIndex + 1);
            if (secondIndex != -1) {
                try {
                    messageStr = geoStr.substring(secondIndex + 1);
                    lngStr = geoStr.substring(0, firstIndex);
                    latStr = geoStr.substring(firstIndex + 1, secondIndex);
                    // The content is replaced before the coordinates are parsed. On a parse
                    // failure the text is already split, and the longitude is set only if the
                    // longitude string itself parsed.
                    msg.setContent(messageStr);
                    msg.setLongitude(Double.parseDouble(lngStr));
                    msg.setLatitude(Double.parseDouble(latStr));
                } catch (NumberFormatException e) {
                    WxLog.w(TAG, "convertGeoMsg", e);
                }
            }
        }
    }

    /**
     * The checks run in order and return the first failing reason.
     */
    private static String isValidMsg(Message msg) {
        if (msg == null) {
            return "msg is null";
        } else if (TextUtils.isEmpty(msg.getAuthorId())) {
            return " from id is empty";
        } else if (msg.getSubType() == 255) {
            return "sub type is error";
        } else if (msg.getTime() == 0) {
            return "msg time is 0";
        } else if (msg.getMsgId() == 0) {
            return "msg id is 0";
        }
        return "";
    }

    /**
     * 从合并转发的消息中生出真实聊天消息
     * @param message 合并转发消息
     * @return 真实聊天消息
     */
    public static List<YWMessage> createNormalMsgFromForwardMsg(YWMessage message, String conversationId) {
        // Failures return this list rather than null. A null message gives an empty list.
        List<YWMessage> realMessageList = new ArrayList<YWMessage>();
        if(message == null) {
            WxLog.e(TAG, "createNormalMsgFromForwardMsg msg is null");
            return realMessageList;
        }
        String content = message.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray msgList;
            // Content written by createMergedForwardMsg has "internal"; otherwise a "customize"
            // string with the same "data" layout is expected.
            if(jsonObject.has("internal")){
                String internal = jsonObject.getString("internal");
                JSONObject customObj = new JSONObject(internal);
                String data = customObj.getString("data");
                msgList = new JSONArray(data);
            }else {
                String customize = jsonObject.getString("customize");
                JSONObject customObj = new JSONObject(customize);
                String data = customObj.getString("data");
                msgList = new JSONArray(data);
            }
            for (int i = 0; i < msgList.length(); i++) {
                JSONObject msgJson = msgList.getJSONObject(i);
                Message realMsg = convertJsonToMessage(msgJson, conversationId);
                if (realMsg != null) {
                    // Rebuilt messages are marked as sent so that they display as delivered
                    // messages.
                    realMsg.setHasSend(YWMessageType.SendState.sended);
                    realMessageList.add(realMsg);
                }
            }
        } catch (JSONException e) {
            WxLog.e(TAG, "createNormalMsgFromForwardMsg json e=" + e.getMessage());
            // A JSON error inside the loop returns the entries collected so far, unsorted and
            // without time labels.
            return realMessageList;
        }
        // Sorts in ascending time order by comparison rather than subtraction, so large time gaps
        // cannot overflow the int result.
        Collections.sort(realMessageList, new Comparator<YWMessage>() {
            @Override
            public int compare(YWMessage msg1, YWMessage msg2) {
                long time1 = msg1.getTime();
                long time2 = msg2.getTime();
                return time1 > time2 ? 1 : time1 == time2 ? 0 : -1;
            }
        });
        // Starting from 0 means the first message shows its time whenever that time exceeds 300.
        // After that, a time label appears only after a gap of more than 300 since the last
        // labelled message.
        long tempTime = 0L;
        for (YWMessage realMessage : realMessageList) {
            tempTime = IMMessageUtil.setMsgTimeIndexerImpl((Message) realMessage, tempTime, System.currentTimeMillis());
        }
        return realMessageList;
    }

    /**
     * 从合并转发的消息中提取摘要
     * @param message 合并转发消息
     * @param maxCount 摘要最大的消息条数
     */
    public static CharSequence getContentSummaryFromForwardMsg(YWMessage message, int maxCount, SmilyCache smilyCache) {
        // An empty conversation id suffices because only authors, types and contents are read
        // below.
        List<YWMessage> realMessages = createNormalMsgFromForwardMsg(message, "");
        StringBuilder sb = new StringBuilder();
        // Takes at most maxCount messages in time order, joined by CRLF, and a maxCount of 0 or
        // less gives an empty summary. For example, a text "hi" from id u1 with no display name
        // followed by an image gives "u1:hi\r\nu1:[图片]".
        for (int i = 0; i < realMessages.size() && i < maxCount; i++) {
            if (i > 0) {
                sb.append("\r\n");
            }
            YWMessage realMessage = realMessages.get(i);
            if(!TextUtils.isEmpty(realMessage.getAuthorUserName())) {
                sb.append(realMessage.getAuthorUserName() + ":");
            }else {
                sb.append(realMessage.getAuthorUserId() + ":");
            }
            if(realMessage.getSubType() == 1
                    || realMessage.getSubType() == 4) {
                sb.append("[图片]");
            }else if(realMessage.getSubType() == 8) {
                sb.append("[地理位置]");
            }else {
                sb.append(realMessage.getContent());
            }
        }

        // Without a cache the plain string is returned, with no spans.
        if(smilyCache != null) {
            return smilyCache.getSmilySpan(sb.toString());
        }else {
            return sb.toString();
        }
    }


    /**
     * Messages that failed or are still sending are rejected first. The sub-type then decides the
     * result.
     */
    public static boolean isMessageCanBeForwarded(YWMessage message, boolean allowMergedMsg){
       if(message.getHasSend() == YWMessageType.SendState.failed
            || message.getHasSend() == YWMessageType.SendState.sending){
            return false;
        }
        switch (message.getSubType()){
            case 0:
            case 1:
            case 4:
            case 8:
                return true;
            case 17:
            case 66:
                // Cases 17 and 66 return true only when allowMergedMsg is false and the body is a
                // merged-forward message. Otherwise they fall through to the default case and
                // return false.
                if(!allowMergedMsg && message.getMessageBody().isMergedForwardMsg()) {
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Caller-supplied converter that is applied once to the whole summary text. Its CharSequence
     * result replaces the plain string.
     */
    public interface SmilyCache {

        CharSequence getSmilySpan(String text);
    }

}
