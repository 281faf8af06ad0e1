package com.alibaba.mobileim.channel.message.card;

/**
 * A card message that a {@link CardMessagPacker} can fill.
 */
public interface ICardPackerMessage extends ICardMsg {

    void setCardId(String cardId);

    void setCardMessage(String message);

    void setCardAudioUrl(String url);

    void setCardAudioTime(int seconds);

    void setCardImageUrl(String url);

    void setCardHeadUrl(String url);
}
