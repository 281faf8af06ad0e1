/*
 * Describes one cover entry, an isVideo marker, a URL and a time string, and carries it across
 * Android components as a Parcelable whose reader and writer share one field order.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class LsDetailCover implements Parcelable {

    /**
     * An int, not a boolean; unset it reads as 0, and the class gives no meaning to other values.
     */
    private int isVideo;
    private String url;
    private String time;

    public LsDetailCover() {
    }

    /**
     * Must read int, string, string in the same order writeToParcel writes them, or values land in
     * the wrong fields.
     */
    protected LsDetailCover(Parcel in) {
        isVideo = in.readInt();
        url = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isVideo);
        dest.writeString(url);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LsDetailCover> CREATOR = new Creator<LsDetailCover>() {
        @Override
        public LsDetailCover createFromParcel(Parcel in) {
            return new LsDetailCover(in);
        }

        @Override
        public LsDetailCover[] newArray(int size) {
            return new LsDetailCover[size];
        }
    };

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
