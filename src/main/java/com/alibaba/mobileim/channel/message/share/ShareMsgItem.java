/*
 * Holds one entry of a shared card: title, description, picture and link, as given to the
 * constructor or the setters.
 */
package com.alibaba.mobileim.channel.message.share;

public class ShareMsgItem implements IShareMsgItem {

    private String title;
    private String desc;
    private String image;
    private String link;

    /**
     * Fields stay null until their setters run.
     */
    public ShareMsgItem() {
    }

    /**
     * ShareMsgPacker.unpackData builds entries with this constructor from optString, so missing
     * keys arrive as "" rather than null.
     */
    public ShareMsgItem(String title, String desc, String image, String link) {
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.link = link;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
