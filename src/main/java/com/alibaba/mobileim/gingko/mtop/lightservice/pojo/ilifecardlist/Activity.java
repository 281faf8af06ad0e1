/*
 * Is a Parcelable with no fields: writeToParcel writes nothing, the Parcel constructor reads
 * nothing, and CREATOR returns a new empty instance.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist;

import android.os.Parcel;
import android.os.Parcelable;

public class Activity implements Parcelable {


    public Activity() {
    }

    /**
     * Must stay in step with writeToParcel; any added field needs handling in both, in the same
     * order.
     */
    protected Activity(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };
}
