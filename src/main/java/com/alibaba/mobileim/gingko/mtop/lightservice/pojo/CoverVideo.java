/*
 * Carries a cover video's url and time as strings and lets it be sent through an Android Parcel.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CoverVideo implements Parcelable {

    private String url;
    private String time;

    public CoverVideo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, url then time. Changing one
     * order without the other swaps the two values.
     */
    protected CoverVideo(Parcel in) {
        url = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery looks up this CREATOR field by name to rebuild instances and
     * arrays.
     */
    public static final Creator<CoverVideo> CREATOR = new Creator<CoverVideo>() {
        @Override
        public CoverVideo createFromParcel(Parcel in) {
            return new CoverVideo(in);
        }

        @Override
        public CoverVideo[] newArray(int size) {
            return new CoverVideo[size];
        }
    };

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
