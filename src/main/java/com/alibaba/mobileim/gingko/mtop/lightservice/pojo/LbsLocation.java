/*
 * Carries a pair of coordinates, lat and lng, as unparsed strings, and lets it be sent through an
 * Android Parcel.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LbsLocation implements Parcelable {

    private String lat;
    private String lng;

    public LbsLocation() {
    }

    /**
     * Reads lat before lng, the same order writeToParcel writes them. If the two orders differ,
     * the coordinates come back swapped.
     */
    protected LbsLocation(Parcel in) {
        lat = in.readString();
        lng = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery looks up this CREATOR field by name to rebuild instances and
     * arrays.
     */
    public static final Creator<LbsLocation> CREATOR = new Creator<LbsLocation>() {
        @Override
        public LbsLocation createFromParcel(Parcel in) {
            return new LbsLocation(in);
        }

        @Override
        public LbsLocation[] newArray(int size) {
            return new LbsLocation[size];
        }
    };

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
