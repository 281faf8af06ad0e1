/*
 * Carries two screen settings through a Parcel as one byte each, bridge enabled first and
 * pull-to-refresh second. CREATOR rebuilds the object through the Parcel constructor, so its reads
 * must keep the same order as writeToParcel.
 */
package com.alibaba.mobileim.xblink.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a hybrid screen sets up its web view: whether pages may use the bridge, and whether the
 * page can be pulled to refresh.
 */
public class ParamsParcelable implements Parcelable {

    /**
     * A new instance allows the bridge unless it is set otherwise; pull-to-refresh starts off.
     */
    private boolean jsbridgeEnabled = true;
    private boolean supportPullRefresh;

    public ParamsParcelable() {
    }

    protected ParamsParcelable(Parcel in) {
        // Any non-zero byte counts as true.
        jsbridgeEnabled = in.readByte() != 0;
        supportPullRefresh = in.readByte() != 0;
    }

    public boolean isJsbridgeEnabled() {
        return jsbridgeEnabled;
    }

    public void setJsbridgeEnabled(boolean jsbridgeEnabled) {
        this.jsbridgeEnabled = jsbridgeEnabled;
    }

    public boolean isSupportPullRefresh() {
        return supportPullRefresh;
    }

    public void setSupportPullRefresh(boolean supportPullRefresh) {
        this.supportPullRefresh = supportPullRefresh;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (jsbridgeEnabled ? 1 : 0));
        dest.writeByte((byte) (supportPullRefresh ? 1 : 0));
    }

    public static final Creator<ParamsParcelable> CREATOR = new Creator<ParamsParcelable>() {
        @Override
        public ParamsParcelable createFromParcel(Parcel in) {
            return new ParamsParcelable(in);
        }

        @Override
        public ParamsParcelable[] newArray(int size) {
            return new ParamsParcelable[size];
        }
    };
}
