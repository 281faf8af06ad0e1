package com.alibaba.tcms;

/**
 * The state of the push service's connection (1 connecting .. 5, see TCMSService).
 */
public class TCMSStatusManager {

    private static final TCMSStatusManager sInstance = new TCMSStatusManager();
    private volatile int mStatus;

    public static TCMSStatusManager getInstance() {
        return sInstance;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
