/*
 * Is a card holding a single content string, parcelled by writing and reading that one string
 * through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;

public class GoInCard implements ICard {

    private String mContentStr;

    public GoInCard() {
    }

    protected GoInCard(Parcel in) {
        // Reads the one string writeToParcel wrote; a null content string round-trips as null.
        mContentStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name when Android recreates a GoInCard from a Parcel.
     */
    public static final Creator<GoInCard> CREATOR = new Creator<GoInCard>() {
        @Override
        public GoInCard createFromParcel(Parcel in) {
            return new GoInCard(in);
        }

        @Override
        public GoInCard[] newArray(int size) {
            return new GoInCard[size];
        }
    };

    public String getContentStr() {
        return mContentStr;
    }

    public void setContentStr(String ContentStr) {
        this.mContentStr = ContentStr;
    }
}
