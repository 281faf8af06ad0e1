package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.message.IMsg;

import java.util.List;

/**
 * A shared card (a post, a link): text, title, picture, link and its entries.
 */
public interface IShareMsg extends IMsg {

    String getText();

    String getTitle();

    String getImage();

    String getLink();

    List<IShareMsgItem> getShareMsgItems();

    int getShareMsgSubtype();

    long getFeedId();

    long getSnsId();

    int getImgWidth();

    int getImgHeight();

    int getOriginalType();
}
