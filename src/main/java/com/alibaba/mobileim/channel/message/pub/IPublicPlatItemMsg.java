package com.alibaba.mobileim.channel.message.pub;

/**
 * One article of a public account message.
 */
public interface IPublicPlatItemMsg {

    int TYPE_IMAGE_TEXT = 1;
    int TYPE_MUSIC = 2;
    int TYPE_VIDEO = 3;

    /** {@link #TYPE_IMAGE_TEXT}, {@link #TYPE_MUSIC} or {@link #TYPE_VIDEO} */
    int getType();

    String getItemTitle();

    /** where the article opens */
    String getItemUrl();
}
