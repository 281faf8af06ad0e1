/*
 * Turns channel-level IMsg objects into the app's Message models, and pairs image messages that
 * arrive only as an md5 placeholder with the content message that later supplies their URL, size
 * and dimensions. unpackMessage dispatches on the sub-type after initMessage copies the common
 * fields. Sub-type 6 placeholders go through getImageCacheMsg, while unpackImageContentMsg feeds
 * getMd5CacheMsg from the other side. The two static LRU maps are shared by every packer: one
 * holds placeholders waiting for content, the other holds content that arrived before any
 * placeholder. Built-in GIF smileys are recognised by comparing the placeholder with md5 hashes of
 * their URLs.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardMsg;
import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IGifMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgPacker {
    private String mUserId;
    /**
     * Filled lazily by getGifSmilyUrl(String) with the md5 of each smiley URL plus ".gif", in the
     * same index order as gifPaths.
     */
    private String[] md5Values;
    /**
     * The constructor replaces this with the daily table, so the smiley URLs and their hashes
     * depend on the environment.
     */
    private String[] gifShortCuts = IGifMessage.GIF_SHORT_CUTS;
    private String[] gifPaths = IGifMessage.NEW_GIF_PATHS;
    private String gifDomain = "http://cdn.example/client/smiley/";
    private Context mContext;
    /**
     * Keyed by md5: placeholder messages whose content is still the md5, waiting for the matching
     * image content message. It is static, so it is shared across users.
     */
    private static Map<String, List<Message>> wwMd5Cache = new LRUMap<String, List<Message>>();
    /**
     * Keyed by md5: a content message that arrived when no placeholder was waiting, so that a
     * placeholder unpacked later can be filled at once. getImageCacheMsg reads entries without
     * removing them.
     */
    private static Map<String, Message> wwImageCache = new LRUMap<String, Message>();
    private static final String TAG = "MsgPacker";
    
    /**
     * Registry of per-user packers; only getMsgPacker touches it, under the class lock.
     */
    private static final Map<String, MsgPacker> sPackers = new HashMap<String, MsgPacker>();

    /**
     * One packer per user, made on first use.
     */
    public static synchronized MsgPacker getMsgPacker(String userId) {
        MsgPacker packer = sPackers.get(userId);
        if (packer == null) {
            // Uses the application context from IMChannel rather than any caller context.
            packer = new MsgPacker(IMChannel.getApplication(), userId);
            sPackers.put(userId, packer);
        }
        return packer;
    }

    public MsgPacker(Context context, String userId) {
        this.mContext = context;
        this.mUserId = userId;
        // Only the shortcut table changes for the daily environment; gifPaths stays the same.
        if (IMChannel.getDomain(context) == WXType.WXEnvType.daily) {
            gifShortCuts = IGifMessage.GIF_SHORT_CUTS_DAILY;
        }
    }
    
    /**
     * Applies the fields of a newly arrived content message to every placeholder with this md5 and
     * returns them. Placeholders are looked up first in the in-memory md5 cache and otherwise in
     * the stored messages. If neither has any, the content is parked in wwImageCache for a later
     * placeholder.
     */
    private List<Message> getMd5CacheMsg(String md5, Message message) {
        // Removing rather than reading means each waiting list is filled only once; a second
        // content message with the same md5 falls through to the database query.
        List<Message> cacheMsgList = wwMd5Cache.remove(md5);
        if (cacheMsgList != null) {
            WxLog.d(TAG, "getMd5CacheMsg" + md5 + message.getMsgId());
            for (Message cacheMsg : cacheMsgList) {
                cacheMsg.setSubType(message.getSubType());
                cacheMsg.setContent(message.getContent());
                cacheMsg.setPreviewUrl(message.getImagePreUrl());
                cacheMsg.setPlayTime(message.getPlayTime());
                cacheMsg.setFileSize(message.getFileSize());
                cacheMsg.setHeight(message.getHeight());
                cacheMsg.setWidth(message.getWidth());
            }
        } else {
            WxLog.d(TAG, "getMd5CacheMsg" + md5);
            cacheMsgList = new ArrayList<Message>();
            // Look up stored messages whose content is still the md5 placeholder
            Cursor cursor = null;
            try {
                // Queries this user's stored messages whose content column still equals the md5,
                // i.e. placeholders that were persisted but are no longer in the memory cache.
                cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, mUserId),
                        null, "content=?", new String[]{md5}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // These are fresh objects built from the row; updating them does not
                        // change any Message instance held elsewhere.
                        Message cacheMsg = new Message(cursor);
                        cacheMsg.setContent(message.getContent());
                        cacheMsg.setPreviewUrl(message.getImagePreUrl());
                        cacheMsg.setPlayTime(message.getPlayTime());
                        cacheMsg.setFileSize(message.getFileSize());
                        cacheMsg.setSubType(message.getSubType());
                        cacheMsg.setHeight(message.getHeight());
                        cacheMsg.setWidth(message.getWidth());
                        cacheMsgList.add(cacheMsg);
                    }
                } else {
                    // No stored placeholder was found. This branch is also reached when the query
                    // returns a null cursor.
                    wwImageCache.put(md5, message);
                }
            }finally{ 
                // Closes the cursor in finally so it is released even if building a Message
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The list is empty when the content was parked in wwImageCache instead.
        return cacheMsgList;
    }

    /**
     * Entry point for content messages: builds a carrier Message holding only the media fields,
     * then hands it to getMd5CacheMsg to update the waiting placeholders.
     */
    protected List<Message> unpackImageContentMsg(IImageContentMsg iMsg) {
        Message message = new Message();
        message.setPreviewUrl(iMsg.getImagePreUrl());
        message.setWidth(iMsg.getWidth());
        message.setHeight(iMsg.getHeight());
        message.setContent(iMsg.getContent());
        message.setFileSize(iMsg.getFileSize());
        // GIF content is marked sub-type 4 and anything else 1, and getMd5CacheMsg copies this
        // sub-type onto each placeholder.
        if (WXUtil.isGif(iMsg.getContent())) {
            message.setSubType(4);
        } else {
            message.setSubType(1);
        }
        return getMd5CacheMsg(iMsg.getMd5(), message);
    }
    
    /**
     * Fills a placeholder from content already cached for its md5. Otherwise it registers the
     * placeholder so that a later unpackImageContentMsg call can fill it.
     */
    private void getImageCacheMsg(String md5, Message target) {
        Message message = wwImageCache.get(md5);
        if (message != null) {
            WxLog.d(TAG, "Type_MD5 imageCahce" + md5);
            target.setContent(message.getContent());
            target.setPreviewUrl(message.getImagePreUrl());
            target.setPlayTime(message.getPlayTime());
            target.setFileSize(message.getFileSize());
            target.setSubType(message.getSubType());
            target.setWidth(message.getWidth());
            target.setHeight(message.getHeight());
        } else {
            // Content not yet known: keep the md5 and wait for it to arrive
            WxLog.d(TAG, "Type_MD5 md5Cahce" + md5);
            // The content stays as the md5 string; getMd5CacheMsg's database query relies on
            // exactly this to find the row later.
            target.setContent(md5);
            // Appending to an existing list lets several placeholders with the same md5 be filled
            // by one content message.
            List<Message> cacheMsgList = wwMd5Cache.get(md5);
            if (cacheMsgList != null) {
                cacheMsgList.add(target);
            } else {
                cacheMsgList = new ArrayList<Message>();
                cacheMsgList.add(target);
                wwMd5Cache.put(md5, cacheMsgList);
            }
        }
    }

    /**
     * Builds the Message subclass that matches the sub-type and copies the type-specific fields
     * after the common ones. The casts assume the IMsg implements the interface for its sub-type,
     * otherwise a ClassCastException is thrown.
     */
    public Message unpackMessage(IMsg msg, String userId) {
        Message message = null;
        switch (msg.getSubType()) {
        // Sub-type -2 yields no message, so callers get null.
        case -2:
            break;
        case 1: {
            message = new Message();
            initMessage(message, msg, userId);
            IImageMsg imageMsg = (IImageMsg)msg;
            message.setPreviewUrl(imageMsg.getImagePreUrl());
            message.setFileSize(imageMsg.getFileSize());
            message.setWidth(imageMsg.getWidth());
            message.setHeight(imageMsg.getHeight());
            // A plain image whose content is a GIF is reclassified as sub-type 4.
            if (WXUtil.isGif(imageMsg.getContent())) {
                message.setSubType(4);
            }
            break;
        }
        case 2: {
            message = new Message();
            initMessage(message, msg, userId);
            IAudioMsg audioMsg = (IAudioMsg)msg;
            message.setPlayTime(audioMsg.getPlayTime());
            message.setFileSize(audioMsg.getFileSize());
            break;
        }
        case 4: {
            message = new Message();
            initMessage(message, msg, userId);
            IImageMsg imageMsg = (IImageMsg)msg;
            message.setPreviewUrl(imageMsg.getImagePreUrl());
            message.setFileSize(imageMsg.getFileSize());
            message.setWidth(imageMsg.getWidth());
            message.setHeight(imageMsg.getHeight());
            break;
        }
        case 6: {
            message = new Message();
            initMessage(message, msg, userId);
            // A ".gif" placeholder may be the hash of a built-in smiley. If getGifSmilyUrl finds
            // it, the message becomes a GIF with the real URL; otherwise it is treated like any
            // other md5 placeholder.
            if (message.getContent()!= null && message.getContent().endsWith(".gif")){
                String realPath = getGifSmilyUrl(message.getContent());
                if (!TextUtils.isEmpty(realPath)){
                    message.setSubType(4);
                    message.setContent(realPath);
                } else {
                    getImageCacheMsg(message.getContent(), message);
                }
            } else {
                getImageCacheMsg(message.getContent(), message);
            }
            // Placeholders are not required to be IImageMsg, so the preview URL is copied only
            // when one is available.
            if (msg instanceof IImageMsg) {
                message.setPreviewUrl(((IImageMsg)msg).getImagePreUrl());
            }
            break;
        }
        case 8: {
            message = new Message();
            initMessage(message, msg, userId);
            IGeoMsg geoMsg = (IGeoMsg)msg;
            message.setLatitude(geoMsg.getLatitude());
            message.setLongitude(geoMsg.getLongitude());
            break;
        }
        case 65:
        // Sub-types 65 and 211 share the same template mapping.
        case 211:{
            message = new TemplateMessage();
            initMessage(message, msg, userId);
            ITemplateMsg tMsg = (ITemplateMsg) msg;
            TemplateMessage tMessage = (TemplateMessage) message;
            tMessage.setTmpid(tMsg.getTmpid());
            tMessage.setTmp(tMsg.getTmp());
            tMessage.setTitle(tMsg.getTitle());
            tMessage.setSummary(tMsg.getSummary());
            tMessage.setIcon(tMsg.getIcon());
            tMessage.setGroupid(tMsg.getGroupid());
            tMessage.setGroupType(tMsg.getGroupType());
            tMessage.setDegreeText(tMsg.getDegreeText());
            tMessage.setDegreeType(tMsg.getDegreeType());
            tMessage.setExpiretime(tMsg.getExpiretime());
            tMessage.setAction(tMsg.getAction());
            tMessage.setUsertrackArgs(tMsg.getUsertrackArgs());
            tMessage.setData(tMsg.getData());
            tMessage.setLayout(tMsg.getLayout());
            tMessage.setBgRight(tMsg.getBgRight());
            tMessage.setBgLeft(tMsg.getBgLeft());
            tMessage.setBgCenter(tMsg.getBgCenter());
            tMessage.setWd(tMsg.getWd());
            
            break;
        }
        case 52:{
        	message = new ProfileCardMessage();
        	initMessage(message, msg, userId);
        	
        	ProfileCardMessage profileCardMessage = (ProfileCardMessage)message;
        	IProfileCardMsg iProfileCardMsg = (IProfileCardMsg)msg;
        	profileCardMessage.setBlob(iProfileCardMsg.getBlob());
        	profileCardMessage.setProfileCardAvatarUrl(iProfileCardMsg.getProfileCardAvatarUrl());
        	profileCardMessage.setProfileCardShowName(iProfileCardMsg.getProfileCardShowName());
        	profileCardMessage.setProfileCardSignature(iProfileCardMsg.getProfileCardSignature());
        	profileCardMessage.setProfileCardUserId(iProfileCardMsg.getProfileCardUserId());
        	profileCardMessage.setProfileType(iProfileCardMsg.getProfileType());
        	profileCardMessage.setShopId(iProfileCardMsg.getShopId());
        	break;
        }
        case 55: {
        	message = new ShareMessage();
        	initMessage(message, msg, userId);

        	IShareMsg iShareMsg = (IShareMsg)msg;
        	ShareMessage shareMsg = (ShareMessage)message;
        	
        	shareMsg.setText(iShareMsg.getText());
        	shareMsg.setLink(iShareMsg.getLink());
        	shareMsg.setShareMsgItems(iShareMsg.getShareMsgItems());
        	shareMsg.setShareMsgSubtype(iShareMsg.getShareMsgSubtype());
        	shareMsg.setTitle(iShareMsg.getTitle());
        	shareMsg.setImage(iShareMsg.getImage());
        	shareMsg.setSnsId(iShareMsg.getSnsId());
        	shareMsg.setFeedId(iShareMsg.getFeedId());
        	shareMsg.setFrom(iShareMsg.getFrom());
        	shareMsg.setImgHeight(iShareMsg.getImgHeight());
        	shareMsg.setImgWidth(iShareMsg.getImgWidth());
        	shareMsg.setOriginalType(iShareMsg.getOriginalType());
        	
            break;
        }
        default: {
            message = new Message();
            initMessage(message, msg, userId);
            // Sub-types without their own branch keep the raw blob so that nothing is lost.
            message.setBlob(msg.getBlob());
            break;
        }
        }
        return message;
    }
    
    /**
     * Copies the fields shared by all sub-types. The author name is set to the userId argument,
     * not taken from msg, and every unpacked message is marked as already sent. unpackMessage may
     * overwrite the sub-type and content afterwards.
     */
    public void initMessage(Message message, IMsg msg, String userId) {
        message.setAuthorId(msg.getAuthorId());
        message.setAuthorName(userId);
        message.setContent(msg.getContent());
        message.setMsgId(msg.getMsgId());
        message.setTime(msg.getTime());
        message.setHasSend(MessageType.SendState.sended);
        message.setSubType(msg.getSubType());
        message.setFrom(msg.getFrom());
        message.setSecurity(msg.getSecurity());
        message.setSecurityTips(msg.getSecurityTips());
        message.setAtFlag(msg.getAtFlag());
        message.setAtMemberList(msg.getAtMemberList());
        message.setDirection(msg.getDirection());
    }

    /**
     * Builds the CDN URL of the smiley at index smilyId. For index i the URL is gifDomain +
     * gifPaths[i] + the fixed 80x80 GIF query + gifShortCuts[i]. It returns null when a table is
     * null or the index is out of the checked range.
     */
    private String getGifSmilyUrl(int smilyId) {
        String smilyUrl = null;
        if (gifPaths != null && gifShortCuts != null) {
            if (smilyId >= 0 && smilyId <= gifPaths.length) {
                StringBuilder str = new StringBuilder(64);
                str.append(gifDomain).append(gifPaths[smilyId]).append("?type=1&suffix=gif&width=80&height=80&fileId=").append(gifShortCuts[smilyId]);
                smilyUrl = str.toString();
            }
        }
        return smilyUrl;
    }
    
    /**
     * Maps a placeholder string such as "<md5>.gif" back to a built-in smiley URL, or returns null
     * when it matches none.
     */
    private String getGifSmilyUrl(String path) {
        // The hash table is built once per packer, on the first call, from the same URL format as
        // getGifSmilyUrl(int), so that a match at index i rebuilds exactly the hashed URL.
        if (md5Values == null && gifPaths != null && gifShortCuts != null) {
            md5Values = new String[gifPaths.length];
            StringBuilder str = null;
            int size = gifPaths.length;
            for (int i = 0; i < size; i++) {
                str = new StringBuilder(64);
                str.append(gifDomain).append(gifPaths[i]).append("?type=1&suffix=gif&width=80&height=80&fileId=").append(gifShortCuts[i]);
                md5Values[i] = WXUtil.getMD5Value(str.toString()) + ".gif";
            }
        }
        if (md5Values != null) {
            int length = md5Values.length;
            // Linear scan; the first matching index wins.
            for (int i = 0; i < length; i++){
                if (md5Values[i].equals(path)){
                    return getGifSmilyUrl(i);
                }
            }
        }
        // A null result makes unpackMessage fall back to the md5 placeholder handling.
        return null;
    }

}
