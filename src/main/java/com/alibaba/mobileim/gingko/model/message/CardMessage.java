/*
 * A chat message whose card fields (head, image and audio URLs, audio length, text and card id)
 * are held in memory and serialized into the content column when the message is saved. Setters
 * fill the fields, and getContentValues hands the whole object to CardMessagPacker and stores its
 * packed result.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.channel.message.card.CardMessagPacker;
import com.alibaba.mobileim.channel.message.card.ICardPackerMessage;

public class CardMessage extends Message implements ICardPackerMessage, ICardMessage {

    private static final long serialVersionUID = -5844704476515910060L;
    protected String mCardHeadUrl;
    protected String mCardMessage;
    protected String mCardAudioUrl;
    protected String mCardImageUrl;
    protected int mCardAudioTime;
    protected String mCardID;

    /**
     * This constructor itself sets none of the card fields; they stay null or 0 until a setter
     * runs.
     */
    public CardMessage(Cursor c) {
        super(c);
    }

    public CardMessage() {
        super();
    }

    @Override
    public String getCardID() {
        return mCardID;
    }

    @Override
    public String getCardMessage() {
        return mCardMessage;
    }

    @Override
    public void setCardId(String cardId) {
        this.mCardID = cardId;
    }

    public void setCardHeadUrl(String cardLeaderIcon) {
        this.mCardHeadUrl = cardLeaderIcon;
    }

    @Override
    public void setCardMessage(String cardTitle) {
        this.mCardMessage = cardTitle;
    }

    @Override
    public void setCardAudioUrl(String mCardAudioUrl) {
        this.mCardAudioUrl = mCardAudioUrl;
    }

    @Override
    public void setCardAudioTime(int mCardAudioTime) {
        this.mCardAudioTime = mCardAudioTime;
    }

    @Override
    public void setCardImageUrl(String mCardImageUrl) {
        this.mCardImageUrl = mCardImageUrl;
    }

    @Override
    public String getCardAudioUrl() {
        return this.mCardAudioUrl;
    }

    @Override
    public String getCardImageUrl() {
        return this.mCardImageUrl;
    }

    @Override
    public String getCardHeadUrl() {
        return this.mCardHeadUrl;
    }

    @Override
    public int getCardAudioTime() {
        return mCardAudioTime;
    }

    @Override
    public ContentValues getContentValues() {
        // The packed card data replaces any content value the base class put, so every card field
        // must be set before this call to be saved.
        ContentValues cv = super.getContentValues();
        CardMessagPacker packers = new CardMessagPacker(this);
        cv.put("content", packers.packData());
        return cv;
    }
}
