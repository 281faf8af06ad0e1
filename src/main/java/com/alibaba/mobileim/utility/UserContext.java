/*
 * Carries the short user id and appkey of an account between screens as a Parcelable. From them it
 * builds the long user id, the IM kit and its IM core on request. The two strings are its only
 * state.
 */
package com.alibaba.mobileim.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;

/**
 * The logged-in account a screen works for, passed between screens under EXTRA_USER_CONTEXT_KEY.
 */
public class UserContext implements Parcelable {

    public static final String EXTRA_USER_CONTEXT_KEY = "user_context";

    private final String mShortUserId;
    private final String mAppkey;

    public UserContext(String shortUserId, String appkey) {
        mShortUserId = shortUserId;
        mAppkey = appkey;
    }

    /**
     * Reads in the order writeToParcel writes, short user id first and then appkey; changing the
     * order on one side only would swap the two fields.
     */
    protected UserContext(Parcel in) {
        mShortUserId = in.readString();
        mAppkey = in.readString();
    }

    public String getShortUserId() {
        return mShortUserId;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public String getLongUserId() {
        return AccountInfoTools.getLongUserId(mAppkey, mShortUserId);
    }

    public int getAppid() {
        return AccountInfoTools.getAppid();
    }

    public YWIMKit getIMKit() {
        return YWAPI.getIMKitInstance(mShortUserId, mAppkey);
    }

    /**
     * Calls getIMKit on each call instead of keeping the kit.
     */
    public YWIMCore getIMCore() {
        return getIMKit().getIMCore();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShortUserId);
        dest.writeString(mAppkey);
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
