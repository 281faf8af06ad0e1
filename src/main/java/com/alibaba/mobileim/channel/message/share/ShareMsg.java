/*
 * Stores a shared card's fields so ShareMsgPacker can fill and read them through ISharePackerMsg.
 * Most values sit in fields of this class, but the picture width and height go to the width and
 * height inherited from MessageItem.
 */
package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.List;

/**
 * A received shared card (subtype 55), filled by ShareMsgPacker from its content.
 */
public class ShareMsg extends MessageItem implements ISharePackerMsg {

    private static final long serialVersionUID = 1L;

    private String text;
    private String title;
    private String image;
    private String link;
    /**
     * Holds the list passed to setShareMsgItems by reference; later changes to that list show
     * through getShareMsgItems.
     */
    private List<IShareMsgItem> shareMsgItems;
    private int shareMsgSubtype;
    /**
     * Both ids are longs, 0 until set; ShareMsgPacker reads them with optLong.
     */
    private long feedId;
    private long snsId;
    /**
     * Set from "originalType", 0 when absent; this class attaches no meaning to it.
     */
    private int originalType;

    public ShareMsg(long msgId) {
        super(msgId);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public List<IShareMsgItem> getShareMsgItems() {
        return shareMsgItems;
    }

    @Override
    public void setShareMsgItems(List<IShareMsgItem> items) {
        this.shareMsgItems = items;
    }

    @Override
    public int getShareMsgSubtype() {
        return shareMsgSubtype;
    }

    @Override
    public void setShareMsgSubtype(int subtype) {
        this.shareMsgSubtype = subtype;
    }

    @Override
    public long getFeedId() {
        return feedId;
    }

    @Override
    public void setFeedId(long id) {
        this.feedId = id;
    }

    @Override
    public long getSnsId() {
        return snsId;
    }

    @Override
    public void setSnsId(long id) {
        this.snsId = id;
    }

    /**
     * Reads the inherited width, so a value set through setWidth on the base message shows here
     * too, and the reverse.
     */
    @Override
    public int getImgWidth() {
        return getWidth();
    }

    @Override
    public void setImgWidth(int width) {
        setWidth(width);
    }

    /**
     * Like getImgWidth, backed by the inherited height rather than a field of this class.
     */
    @Override
    public int getImgHeight() {
        return getHeight();
    }

    @Override
    public void setImgHeight(int height) {
        setHeight(height);
    }

    @Override
    public int getOriginalType() {
        return originalType;
    }

    @Override
    public void setOriginalType(int type) {
        this.originalType = type;
    }

    @Override
    public void setShareMsgType(int shareMsgType) {
    }
}
