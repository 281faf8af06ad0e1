/*
 * Parcelable notification request: chained setters write each display option under a fixed key
 * into one Bundle, and a PushMessage travels alongside it. The bundle and the message are the only
 * state written to a parcel, bundle first, and the private parcel constructor reads them back in
 * that same order through CREATOR.
 */
package com.alibaba.tcms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.tcms.notice.PushMessage;

/**
 * What XPushMessageHandleService needs to show one notification; the values are kept in a Bundle
 * that also travels on its own.
 */
public class XPushNotifyMessage implements Parcelable {

    /**
     * Starts empty and is filled only by the setters, each of which returns this so calls chain,
     * as in new XPushNotifyMessage().setTitle(t).setNotifyId(3).
     */
    public Bundle bundle = new Bundle();
    public PushMessage pushMessage;

    public XPushNotifyMessage() {
    }

    private XPushNotifyMessage(Parcel in) {
        // The class loaders let the parcelable contents of the Bundle and of the PushMessage, such
        // as the Intent under "intent", be rebuilt.
        bundle = in.readBundle(getClass().getClassLoader());
        pushMessage = in.readParcelable(PushMessage.class.getClassLoader());
    }

    public XPushNotifyMessage setTitle(String title) {
        bundle.putString("title", title);
        return this;
    }

    public XPushNotifyMessage setBadgerCount(int count) {
        bundle.putInt("badgerCount", count);
        return this;
    }

    public XPushNotifyMessage setTicker(String ticker) {
        bundle.putString("ticker", ticker);
        return this;
    }

    public XPushNotifyMessage setContent(String content) {
        bundle.putString("content", content);
        return this;
    }

    public XPushNotifyMessage setSmallIconId(int id) {
        bundle.putInt("smallIconId", id);
        return this;
    }

    public XPushNotifyMessage setIconUrl(String url) {
        bundle.putString("iconUrl", url);
        return this;
    }

    public XPushNotifyMessage setNeedBadger(boolean need) {
        bundle.putBoolean("needBadger", need);
        return this;
    }

    public XPushNotifyMessage setNeedSound(boolean need) {
        bundle.putBoolean("needSound", need);
        return this;
    }

    public XPushNotifyMessage setNeedVibrate(boolean need) {
        bundle.putBoolean("needVibrate", need);
        return this;
    }

    public XPushNotifyMessage setNotifyId(int id) {
        bundle.putInt("notifyId", id);
        return this;
    }

    public XPushNotifyMessage setSoundUri(String uri) {
        bundle.putString("soundUri", uri);
        return this;
    }

    public XPushNotifyMessage setPackageName(String packageName) {
        bundle.putString("packageName", packageName);
        return this;
    }

    public XPushNotifyMessage setIntent(Intent intent) {
        bundle.putParcelable("intent", intent);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the order in the parcel constructor, bundle then pushMessage; changing the
        // order on only one side breaks reading.
        dest.writeBundle(bundle);
        // A null pushMessage is written as null by writeParcelable and read back as null.
        dest.writeParcelable(pushMessage, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are declared, so the contents flags are 0.
        return 0;
    }

    public static final Creator<XPushNotifyMessage> CREATOR = new Creator<XPushNotifyMessage>() {
        @Override
        public XPushNotifyMessage createFromParcel(Parcel in) {
            return new XPushNotifyMessage(in);
        }

        @Override
        public XPushNotifyMessage[] newArray(int size) {
            return new XPushNotifyMessage[size];
        }
    };
}
