package com.alibaba.mobileim.channel.message.pub;

import java.util.List;

/**
 * A public account message that a {@link PubMessagePacker} can write and fill.
 */
public interface IPubPackerMessage extends IPublicPlatMsg {

    String getContent();

    void setPubItems(List<IPublicPlatItemMsg> itemList);

    /** the picture of the first article, shown as the message's preview */
    void setImagePreviewUrl(String url);

    String getUsertrack();

    void setUsertrack(String usertrack);
}
