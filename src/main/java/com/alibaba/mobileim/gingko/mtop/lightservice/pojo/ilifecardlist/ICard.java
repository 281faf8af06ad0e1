/*
 * Contract for parcelable list cards: string type codes compared with CardData's type, plus access
 * to each card's raw JSON.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcelable;

public interface ICard extends Parcelable{
    String CARD_GO_IN = "1";
    String CARD_AD = "2";
    String CARD_SERVANT = "3";
    String CARD_ACTIVITY = "4";
    String CARD_BROWSE_TIPS = "5";
    String CARD_EMPTY_VIEW = "6";

    public String getContentStr();
}
