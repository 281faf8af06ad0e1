package com.alibaba.mobileim.channel.message.share;

public class ShareMsgItem implements IShareMsgItem {

    private final String title;
    private final String desc;
    private final String image;
    private final String link;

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

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getLink() {
        return link;
    }
}
