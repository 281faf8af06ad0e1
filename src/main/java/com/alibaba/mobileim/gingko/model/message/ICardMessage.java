/*
 * Card message contract that adds setters for the audio, image and head URLs to the card and file
 * message interfaces.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.message.card.ICardMsg;

public interface ICardMessage extends ICardMsg, IFileMessage {

    public void setCardAudioUrl(String mCardAudioUrl);

    public void setCardImageUrl(String mCardImageUrl);

    public void setCardHeadUrl(String cardLeaderIcon);

}
