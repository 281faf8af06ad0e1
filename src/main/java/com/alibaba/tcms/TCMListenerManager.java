/*
 * Process-wide singleton holding the one PushListener. The field is volatile, so a listener set on
 * one thread is seen by the others, and setting a new one replaces the old.
 */
package com.alibaba.tcms;

/**
 * The app's listener of the push service's state.
 */
public class TCMListenerManager {

    private static final TCMListenerManager sInstance = new TCMListenerManager();
    private volatile PushListener mListener;

    public static TCMListenerManager getInstance() {
        return sInstance;
    }

    public PushListener getTcmListener() {
        return mListener;
    }

    public void setTcmListener(PushListener listener) {
        mListener = listener;
    }
}
