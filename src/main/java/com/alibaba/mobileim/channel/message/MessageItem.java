/*
 * Carries one message of any kind in a single mutable bean. It holds the common IMsg fields plus
 * the image, audio, location, video and offline fields, so one class serves every media interface
 * and each packer sets only the fields its kind uses. Every accessor reads or writes one field
 * with no checks or copying, so lists, maps and the blob stay shared with whoever passed them in.
 * TribeSysMsgItem extends it for tribe notices.
 */
package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.YWEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message received from or sent to the channel, with the fields of every media kind.
 */
public class MessageItem implements IImageContentMsg, IAudioMsg, IGeoMsg, IVideoMsg, IOfflineMsg, Serializable {

    /**
     * Fixed at 1: changing it makes items serialized earlier fail to read back through
     * ObjectInputStream, with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set through the constructor or setMsgId; for tribe notices it is the pushed entry's uuid,
     * passed in through TribeSysMsgItem's id constructor.
     */
    private long msgId;
    /**
     * Kept apart from msgId: the withdraw packer copies the withdrawn message's uuid here.
     */
    private long realMsgId;
    private long time;
    private String authorId;
    private String authorName;
    /**
     * Chosen by the packer that built the item, for example -3 for a security tip, 55 by default
     * for a share and 65360 for a withdraw.
     */
    private int subType;
    private int customMsgSubType;
    /**
     * Its format depends on subType: plain tip text, a share's inner JSON, the withdrawn message's
     * body, or, for tribe notices, the whole pushed entry.
     */
    private String content;
    /**
     * Stored by reference, so a caller that later changes the array changes the item too.
     */
    private byte[] blob;
    private String from;
    private int security;
    /**
     * The list fields and the map are serialized with the item, so any implementations stored in
     * them must be Serializable for writing the item to succeed.
     */
    private List<String> securityTips;
    private int direction;
    private int atFlag;
    private List<String> atUserList;
    private List<HashMap<String, String>> atMemberList;
    private boolean atMsgAck;
    private String atMsgAckUUid;
    private String atMsgAckUid;
    private boolean atMsgHasRead;
    private int msgReadStatus;
    /**
     * MsgFeatureUtil looks here for "noLastRct" and "noRead" with the value "1"; a null map means
     * neither flag is set.
     */
    private Map<String, String> msgExInfo;
    /**
     * Starts as DEFAULT rather than null, so getShowType returns a value even if no setter ran.
     */
    private YWEnum.MessageShowType showType = YWEnum.MessageShowType.DEFAULT;
    /**
     * Backs both getImagePreUrl from IImageMsg and getPreviewUrl, so the two always agree.
     */
    private String previewUrl;
    private String md5;
    private int width;
    private int height;
    /**
     * One field serves getFileSize for both IImageMsg and IAudioMsg, because the two declarations
     * share a signature; the video size is kept apart in size.
     */
    private int fileSize;
    private int playTime;
    private double latitude;
    private double longitude;
    private int size;
    private String resource;
    private String pic;
    private int picW;
    private int picH;
    private String service;
    private int duration;
    /**
     * The getter name getDegrade_text comes from IVideoMsg, and the setter follows it.
     */
    private String degradeText;
    /**
     * Written through setIsOffline and read through isOffline from IOfflineMsg.
     */
    private boolean offline;
    private long offlineMsgFlag;
    /**
     * Filled for tribe notices by PushTribeSysMsgPacker, from the body's tribeType or else from
     * the entry's.
     */
    private int tribeType;
    private int serviceType;
    private boolean selfHelpMenuH5Card;

    /**
     * Leaves every field at its Java default, with msgId 0, until setters fill it.
     */
    public MessageItem() {
    }

    /**
     * Other fields stay at their Java defaults until set.
     */
    public MessageItem(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public long getRealMsgId() {
        return realMsgId;
    }

    public void setRealMsgId(long realMsgId) {
        this.realMsgId = realMsgId;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public int getCustomMsgSubType() {
        return customMsgSubType;
    }

    public void setCustomMsgSubType(int customMsgSubType) {
        this.customMsgSubType = customMsgSubType;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    @Override
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    @Override
    public List<String> getSecurityTips() {
        return securityTips;
    }

    public void setSecurityTips(List<String> securityTips) {
        this.securityTips = securityTips;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public int getAtFlag() {
        return atFlag;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    @Override
    public List<String> getAtUserList() {
        return atUserList;
    }

    public void setAtUserList(List<String> atUserList) {
        this.atUserList = atUserList;
    }

    @Override
    public List<HashMap<String, String>> getAtMemberList() {
        return atMemberList;
    }

    public void setAtMemberList(List<HashMap<String, String>> atMemberList) {
        this.atMemberList = atMemberList;
    }

    @Override
    public boolean isAtMsgAck() {
        return atMsgAck;
    }

    public void setAtMsgAck(boolean atMsgAck) {
        this.atMsgAck = atMsgAck;
    }

    @Override
    public String getAtMsgAckUUid() {
        return atMsgAckUUid;
    }

    public void setAtMsgAckUUid(String atMsgAckUUid) {
        this.atMsgAckUUid = atMsgAckUUid;
    }

    @Override
    public String getAtMsgAckUid() {
        return atMsgAckUid;
    }

    public void setAtMsgAckUid(String atMsgAckUid) {
        this.atMsgAckUid = atMsgAckUid;
    }

    @Override
    public boolean isAtMsgHasRead() {
        return atMsgHasRead;
    }

    /**
     * Part of IMsg's mutable surface, so a handler holding only the interface can mark an @
     * message as read.
     */
    @Override
    public void setAtMsgHasRead(boolean atMsgHasRead) {
        this.atMsgHasRead = atMsgHasRead;
    }

    @Override
    public int getMsgReadStatus() {
        return msgReadStatus;
    }

    @Override
    public void setMsgReadStatus(int msgReadStatus) {
        this.msgReadStatus = msgReadStatus;
    }

    @Override
    public Map<String, String> getMsgExInfo() {
        return msgExInfo;
    }

    public void setMsgExInfo(Map<String, String> msgExInfo) {
        this.msgExInfo = msgExInfo;
    }

    @Override
    public YWEnum.MessageShowType getShowType() {
        return showType;
    }

    /**
     * Settable through IMsg, so the show type can change after the item is built.
     */
    @Override
    public void setShowType(YWEnum.MessageShowType showType) {
        this.showType = showType;
    }

    @Override
    public String getImagePreUrl() {
        return previewUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    @Override
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public int getPicW() {
        return picW;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    @Override
    public int getPicH() {
        return picH;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }

    @Override
    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getDegrade_text() {
        return degradeText;
    }

    public void setDegrade_text(String degradeText) {
        this.degradeText = degradeText;
    }

    @Override
    public boolean isOffline() {
        return offline;
    }

    public void setIsOffline(boolean offline) {
        this.offline = offline;
    }

    public long getOfflineMsgFlag() {
        return offlineMsgFlag;
    }

    public void setOfflineMsgFlag(long offlineMsgFlag) {
        this.offlineMsgFlag = offlineMsgFlag;
    }

    public int getTribeType() {
        return tribeType;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isSelfHelpMenuH5Card() {
        return selfHelpMenuH5Card;
    }

    public void setSelfHelpMenuH5Card(boolean selfHelpMenuH5Card) {
        this.selfHelpMenuH5Card = selfHelpMenuH5Card;
    }
}
