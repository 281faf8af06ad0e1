package com.alibaba.mobileim.channel.message.pub;

/**
 * A piece of music, in high and low quality.
 */
public interface IPublicPlatMusicMsg extends IPublicPlatItemMsg {

    String getTitle();

    String getDescription();

    String getHQMusicUrl();

    String getLQMusicUrl();
}
