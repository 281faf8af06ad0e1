package com.alibaba.mobileim.channel.message.card;

/**
 * A card message: a short message with an optional voice clip, picture and the sender's head.
 */
public interface ICardMsg {

    String getCardID();

    String getCardMessage();

    String getCardAudioUrl();

    /** length of the voice clip in seconds */
    int getCardAudioTime();

    String getCardImageUrl();

    String getCardHeadUrl();
}
