/*
 * Static factories that build outgoing messages; nothing here sends them. Most factories go
 * through newMessage, which assigns a fresh id from WXUtil.getUUID and the sub-type before filling
 * in kind-specific fields. Profile cards, shares and local notices need their own Message
 * subclasses, so they repeat those two steps inline. Short video is built entirely by
 * ShortVideoCoreProcesser. The two custom factories wrap their body in a JSON envelope in
 * newCustomMessage.
 */
package com.alibaba.mobileim.conversation;

import android.graphics.Rect;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.utility.ShortVideoCoreProcesser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 创建待发送的消息
 */
public class YWMessageChannel {

    /**
     * These are the sub-type codes stamped on each message; each factory picks one, except
     * createTradeFocusMessage, which takes its code from the caller.
     */
    private static final int SUB_TYPE_LOCAL_SYSTEM = -1;
    private static final int SUB_TYPE_TEXT = 0;
    private static final int SUB_TYPE_IMAGE = 1;
    private static final int SUB_TYPE_AUDIO = 2;
    private static final int SUB_TYPE_GIF = 4;
    private static final int SUB_TYPE_GEO = 8;
    private static final int SUB_TYPE_TRIBE_CUSTOM = 17;
    private static final int SUB_TYPE_PROFILE_CARD = 52;
    private static final int SUB_TYPE_SHARE = 55;
    private static final int SUB_TYPE_CUSTOM = 66;
    private static final int SUB_TYPE_WITHDRAW = 65360;
    /** 表情gif的固定显示尺寸 */
    private static final int GIF_WIDTH = 80;

    /**
     * Every factory that uses this sets the id and sub-type before any other field, so a new
     * factory should start here too.
     */
    private static Message newMessage(int subType) {
        Message msg = new Message();
        msg.setMsgId(WXUtil.getUUID());
        msg.setSubType(subType);
        return msg;
    }

    /**
     * The text is not checked, so a null text is stored as null content.
     */
    public static YWMessage createTextMessage(String text) {
        Message msg = newMessage(SUB_TYPE_TEXT);
        msg.setContent(text);
        return msg;
    }

    /**
     * 群@消息
     * @param atUserList 被@的成员，@所有人时为null
     * @param atFlag 2为@所有人，1为@单人
     */
    public static YWMessage createTribeAtMessage(String text, List<String> atUserList, int atFlag) {
        Message msg = newMessage(SUB_TYPE_TEXT);
        msg.setContent(text);
        // atFlag and atUserList are stored as given with no consistency check; for example, atFlag
        // 2 with a non-null list keeps both.
        msg.setAtFlag(atFlag);
        msg.setAtUserList(atUserList);
        return msg;
    }

    /**
     * 旺信群的@消息，已读数从0开始，未读数为被@的人数
     */
    public static YWMessage createTribeAtMessageForWangXin(String text, List<String> atUserList, int atFlag) {
        // Builds the ordinary @-message first and then only adds counters. The cast holds because
        // createTribeAtMessage always returns a Message.
        Message msg = (Message) createTribeAtMessage(text, atUserList, atFlag);
        // For @-all the list is null and both counters stay unset. For a list of three users they
        // become read 0 and unread 3.
        if (atUserList != null) {
            msg.setReadCount(0);
            msg.setUnreadCount(atUserList.size());
        }
        return msg;
    }

    /**
     * @param path 图片本地路径或地址
     */
    public static YWMessage createImageMessage(String path, String previewUrl, int width, int height, int size, String mimeType) {
        Message msg = newMessage(SUB_TYPE_IMAGE);
        msg.setContent(path);
        msg.setPreviewUrl(previewUrl);
        msg.setWidth(width);
        msg.setHeight(height);
        // The original-size rectangle repeats the given size; for example, 640 by 480 gives
        // Rect(0, 0, 640, 480).
        msg.setOriImageSize(new Rect(0, 0, width, height));
        msg.setFileSize(size);
        msg.setMimeType(mimeType);
        return msg;
    }

    public static YWMessage createImageMessage(String path, String previewUrl, int width, int height, int size, String mimeType,
                                               YWEnum.SendImageResolutionType resolutionType) {
        // Builds the plain image message and then only records the resolution type. The cast is
        // valid because the six-argument form returns a Message.
        Message msg = (Message) createImageMessage(path, previewUrl, width, height, size, mimeType);
        msg.setSendImageResolutionType(resolutionType);
        return msg;
    }

    /**
     * 同{@link #createImageMessage(String, String, int, int, int, String)}
     */
    public static YWMessage createImageMessag(String path, String previewUrl, int width, int height, int size, String mimeType) {
        return createImageMessage(path, previewUrl, width, height, size, mimeType);
    }

    /**
     * gif图片消息，按原尺寸显示
     */
    public static YWMessage createGifImageMessage(String path, String previewUrl, int width, int height, int size) {
        // Uses the image sub-type, not SUB_TYPE_GIF, with MIME type "gif" and the caller's size;
        // compare this with createTBGifMessage.
        return createImageMessage(path, previewUrl, width, height, size, "gif");
    }

    /**
     * 表情gif消息
     */
    public static YWMessage createTBGifMessage(String path) {
        // Width and height both take GIF_WIDTH, so every such message reports 80 by 80 whatever
        // the file holds. No file size or preview URL is set.
        Message msg = newMessage(SUB_TYPE_GIF);
        msg.setContent(path);
        msg.setMimeType("gif");
        msg.setWidth(GIF_WIDTH);
        msg.setHeight(GIF_WIDTH);
        return msg;
    }

    /**
     * @param playTime 时长，单位秒
     */
    public static YWMessage createAudioMessage(String path, int playTime, int size, String mimeType) {
        Message msg = newMessage(SUB_TYPE_AUDIO);
        msg.setContent(path);
        // playTime is a whole number of seconds, so the caller rounds it; for example, a
        // 2.5-second clip becomes 2 or 3.
        msg.setPlayTime(playTime);
        msg.setFileSize(size);
        msg.setMimeType(mimeType);
        return msg;
    }

    public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
        Message msg = newMessage(SUB_TYPE_GEO);
        msg.setLatitude(latitude);
        msg.setLongitude(longitude);
        // The coordinates go into their own fields, and the address text becomes the content.
        msg.setContent(address);
        return msg;
    }

    /**
     * @param keepLocalData 发送后是否保留本地文件
     */
    public static YWMessage createShortVideoMessage(String videoPath, String framePic, int duration, int size,
                                                    int width, int height, boolean keepLocalData) {
        // ShortVideoCoreProcesser builds the whole message; this class sets no id or sub-type on
        // it.
        return ShortVideoCoreProcesser.buildShortVideoMessage(videoPath, framePic, duration, size, width, height, keepLocalData);
    }

    public static YWMessage createProfileCardMessage(String userId, String avatarUrl, String signature, String showName,
                                                     String shopId, int profileType) {
        // This factory cannot use newMessage because it needs the ProfileCardMessage subclass, so
        // the id and sub-type are set here by hand.
        ProfileCardMessage msg = new ProfileCardMessage();
        msg.setMsgId(WXUtil.getUUID());
        msg.setSubType(SUB_TYPE_PROFILE_CARD);
        msg.setProfileCardUserId(userId);
        msg.setProfileCardAvatarUrl(avatarUrl);
        msg.setProfileCardSignature(signature);
        msg.setProfileCardShowName(showName);
        msg.setShopId(shopId);
        msg.setProfileType(profileType);
        return msg;
    }

    /**
     * 分享消息，内容取自被转发的分享
     */
    public static YWMessage createShareMessage(IShareMsg share) {
        // Copies each field from share one at a time, so a field added to IShareMsg is not carried
        // over unless a line is added here. A null share throws NullPointerException at the first
        // getter.
        ShareMessage msg = new ShareMessage();
        msg.setMsgId(WXUtil.getUUID());
        msg.setSubType(SUB_TYPE_SHARE);
        msg.setText(share.getText());
        msg.setTitle(share.getTitle());
        msg.setShareMsgSubtype(share.getShareMsgSubtype());
        msg.setImage(share.getImage());
        msg.setLink(share.getLink());
        msg.setShareMsgItems(share.getShareMsgItems());
        msg.setImgWidth(share.getImgWidth());
        msg.setImgHeight(share.getImgHeight());
        msg.setFeedId(share.getFeedId());
        msg.setSnsId(share.getSnsId());
        msg.setOriginalType(share.getOriginalType());
        return msg;
    }

    /**
     * 只显示在本地的提示消息
     */
    public static YWMessage createLocalSystemMessage(String content) {
        SystemMessage msg = new SystemMessage();
        msg.setMsgId(WXUtil.getUUID());
        msg.setSubType(SUB_TYPE_LOCAL_SYSTEM);
        msg.setContent(content);
        // from is set to "local", the same marker that createTradeFocusMessage uses.
        msg.setFrom("local");
        return msg;
    }

    /**
     * 关注商品消息，只显示在本地
     *
     * @param time 单位秒
     */
    public static YWMessage createTradeFocusMessage(String itemId, String authorId, String conversationId, int subType, long time) {
        // subType comes from the caller instead of a constant, so whatever code is passed is used
        // as is.
        Message msg = newMessage(subType);
        msg.setContent(itemId);
        msg.setAuthorId(authorId);
        msg.setConversationId(conversationId);
        msg.setFrom("local");
        msg.setTime(time);
        return msg;
    }

    /**
     * 撤回消息，内容为被撤回消息的id
     */
    public static YWMessage createWithdrawMessage(YWMessage message) {
        Message msg = newMessage(SUB_TYPE_WITHDRAW);
        // The withdrawn message's id becomes the text content; for example, id 123 gives "123".
        // Its sub-type and old content are carried in separate fields of the new message.
        msg.setContent(String.valueOf(message.getMsgId()));
        msg.setConversationId(message.getConversationId());
        msg.setOriginalMsgType(message.getSubType());
        msg.setMemTempString(message.getContent());
        return msg;
    }

    /**
     * 内部自定义消息：body的内容放在internal中，透传标记和摘要放在header中
     */
    public static YWMessage createInternalCustomMessage(YWCustomMessageBody body) {
        // Produces the same envelope as the tribe variant; only the sub-type differs.
        return newCustomMessage(SUB_TYPE_CUSTOM, body);
    }

    /**
     * 群里的内部自定义消息，内容同{@link #createInternalCustomMessage}
     */
    public static YWMessage createTribeCustomMessage(YWCustomMessageBody body) {
        return newCustomMessage(SUB_TYPE_TRIBE_CUSTOM, body);
    }

    /**
     * For a transparent flag of 1, summary "hi" and content "x", the content becomes
     * {"header":{"cstmMsgTrans":"1","summary":"hi"},"internal":"x"}, key order aside. A null
     * summary is left out of the header.
     */
    private static Message newCustomMessage(int subType, YWCustomMessageBody body) {
        Message msg = newMessage(subType);
        try {
            // String.valueOf stores the flag as a JSON string, so a flag of 1 is "1", not a
            // number.
            JSONObject header = new JSONObject().put("cstmMsgTrans", String.valueOf(body.getTransparentFlag()));
            if (body.getSummary() != null) {
                header.put("summary", body.getSummary());
            }
            // JSONObject.put with a null value removes the key, so a null body content yields an
            // object that has only a header.
            msg.setContent(new JSONObject().put("header", header).put("internal", body.getContent()).toString());
        } catch (JSONException e) {
            // On a JSON failure the content falls back to the bare body content, with no header,
            // flag or summary.
            msg.setContent(body.getContent());
        }
        // The typed body is attached as well, so it stays available next to the serialized
        // content.
        msg.setMessageBody(body);
        return msg;
    }
}
