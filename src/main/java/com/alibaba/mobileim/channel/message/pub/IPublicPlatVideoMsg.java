/*
 * Video article; PubMessagePacker writes its description and video URL.
 */
package com.alibaba.mobileim.channel.message.pub;

/**
 * A video.
 */
public interface IPublicPlatVideoMsg extends IPublicPlatItemMsg {

    String getTitle();

    String getDescription();

    String getVideoUrl();
}
