/*
 * Wraps one card from a list response: a type code, a target id, and a card object whose concrete
 * class is chosen by that code. The same type-to-class mapping appears twice, in the Parcel
 * constructor and in setCard(String, String), so a new card type needs a branch in both.
 * writeToParcel puts type first so that the constructor can pick the class before it reads the
 * card.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.utility.JSONUtil;

public class CardData implements Parcelable {

    private String type;
    private String targetId;
    private ICard card;

    public CardData() {
    }

    public CardData(Parcel source) {
        this.type = source.readString();
        this.targetId = source.readString();

        // Types "4", "3", "2" and "1" map to the four concrete card classes, and the class loader
        // of the chosen class restores the nested card.
        if (ICard.CARD_ACTIVITY.equals(type)) {
            this.card = source.readParcelable(ActivityCard.class.getClassLoader());
        } else if (ICard.CARD_SERVANT.equals(type)) {
            this.card = source.readParcelable(ServantCard.class.getClassLoader());
        } else if (ICard.CARD_AD.equals(type)) {
            this.card = source.readParcelable(ADCard.class.getClassLoader());
        } else if (ICard.CARD_GO_IN.equals(type)) {
            this.card = source.readParcelable(GoInCard.class.getClassLoader());
        } else {
            // Any other type, including "5", "6" or null, still consumes the nested parcelable so
            // that the read position moves past it. The result is discarded, and card stays null.
            source.readParcelable(CardData.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes first and must match the class of card, because the Parcel constructor uses it
        // to decide whether and how to restore card.
        dest.writeString(type);
        dest.writeString(targetId);
        dest.writeParcelable(card, flags);
    }

    public static final Parcelable.Creator<CardData> CREATOR = new Parcelable.Creator<CardData>() {

        public CardData createFromParcel(Parcel source) {
            return new CardData(source);
        }

        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public ICard getCard() {
        return card;
    }

    public void setCard(ICard card) {
        this.card = card;
    }

    /**
     * Parses contentStr into the card class for the given type. For an unknown type, card keeps
     * its previous value rather than becoming null. The type argument is separate from the type
     * field, which this method does not update.
     */
    public void setCard(String contentStr, String type) {
        if (ICard.CARD_ACTIVITY.equals(type)) {
            this.card = (ActivityCard) JSONUtil.make(contentStr, ActivityCard.class);
        } else if (ICard.CARD_SERVANT.equals(type)) {
            this.card = (ServantCard) JSONUtil.make(contentStr, ServantCard.class);
        } else if (ICard.CARD_AD.equals(type)) {
            this.card = (ADCard) JSONUtil.make(contentStr, ADCard.class);
        } else if (ICard.CARD_GO_IN.equals(type)) {
            this.card = (GoInCard) JSONUtil.make(contentStr, GoInCard.class);
        }
    }
}
