package com.alibaba.mobileim.lib.presenter.cloud;

/**
 * Base of the cloud message managers that keep one page size for all their fetches.
 */
public abstract class CloudMessageManager implements ICloudMessageManager {

    protected int mMsgCount = 20;

    /** Page size of the next fetches. */
    public void setMsgCount(int count) {
        mMsgCount = count;
    }
}
