/*
 * Setters matching the getters of IShareMsg, through which ShareMsgPacker.unpackData stores each
 * value it parses.
 */
package com.alibaba.mobileim.channel.message.share;

import java.util.List;

/**
 * A shared card that a ShareMsgPacker can fill.
 */
public interface ISharePackerMsg extends IShareMsg {

    void setText(String text);

    void setTitle(String title);

    void setImage(String image);

    void setLink(String link);

    void setShareMsgItems(List<IShareMsgItem> items);

    void setShareMsgSubtype(int subtype);

    /**
     * Receives "feedId" and "snsId" as longs, 0 when absent.
     */
    void setFeedId(long id);

    void setSnsId(long id);

    void setImgWidth(int width);

    void setImgHeight(int height);

    void setOriginalType(int type);

    void setShareMsgType(int shareMsgType);
}
