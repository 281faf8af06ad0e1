/*
 * Represents one card of a card list, built from an id, title, main picture, content and share
 * URLs, a recommend value and a content string. It is written to and read from an Android Parcel
 * in one fixed order through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;

public class ADCard implements ICard {

    private String id;
    private String title;
    private String mainPic;
    private String contentUrl;
    private String shareUrl;
    private String recommend;
    /**
     * The accessors drop the m prefix: getContentStr and setContentStr read and write this field.
     */
    private String mContentStr;

    public ADCard() {
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them; change both together or
     * fields shift.
     */
    protected ADCard(Parcel in) {
        id = in.readString();
        title = in.readString();
        mainPic = in.readString();
        contentUrl = in.readString();
        shareUrl = in.readString();
        recommend = in.readString();
        mContentStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mainPic);
        dest.writeString(contentUrl);
        dest.writeString(shareUrl);
        dest.writeString(recommend);
        dest.writeString(mContentStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name when unparceling an ADCard, so its name and public static
     * modifiers must stay.
     */
    public static final Creator<ADCard> CREATOR = new Creator<ADCard>() {
        @Override
        public ADCard createFromParcel(Parcel in) {
            return new ADCard(in);
        }

        @Override
        public ADCard[] newArray(int size) {
            return new ADCard[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getContentStr() {
        return mContentStr;
    }

    public void setContentStr(String ContentStr) {
        this.mContentStr = ContentStr;
    }
}
