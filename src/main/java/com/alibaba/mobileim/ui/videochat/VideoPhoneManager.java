/*
 * A process-wide singleton that, while a call runs, listens to the phone's call state and turns a
 * ringing phone call into a local ACTION_CALL_STATE_RINGING broadcast for the call screens.
 * initPhoneListener registers at most one listener, and recycPhoneListener unregisters it and
 * clears the field so the next init registers again. Both methods are synchronized on the
 * instance, so they cannot interleave.
 */
package com.alibaba.mobileim.ui.videochat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alibaba.mobileim.channel.IMChannel;

/**
 * Watches the phone while a call runs: a ringing phone call is broadcast as
 * ACTION_CALL_STATE_RINGING, which ends the video or voice call.
 */
public class VideoPhoneManager {

    private static final VideoPhoneManager sInstance = new VideoPhoneManager();

    private PhoneStateListener mPhoneStateListener;

    public static VideoPhoneManager getInstance() {
        return sInstance;
    }

    public synchronized void initPhoneListener() {
        // Repeated calls keep the listener already registered, so a call screen may init more than
        // once without a second registration.
        if (mPhoneStateListener != null) {
            return;
        }
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            return;
        }
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    LocalBroadcastManager.getInstance(IMChannel.getApplication())
                            .sendBroadcast(new Intent("ACTION_CALL_STATE_RINGING"));
                }
            }
        };
        // The field is set before listen so the catch can reset it, which leaves a later init free
        // to try again.
        try {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Without the phone state permission, calls are not watched.
            mPhoneStateListener = null;
        }
    }

    public synchronized void recycPhoneListener() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (mPhoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Cleared even when no TelephonyManager could be had, so the next init starts fresh.
        mPhoneStateListener = null;
    }

    private TelephonyManager getTelephonyManager() {
        Context context = IMChannel.getApplication();
        // Null when the application is not set yet; both callers treat that as nothing to do.
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
