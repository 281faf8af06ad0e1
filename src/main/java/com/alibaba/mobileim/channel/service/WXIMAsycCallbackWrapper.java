/*
 * Wraps a channel callback so that the payload of a successful response is first handed to
 * InetPush for the given context and collection type. After that the inner callback is told only
 * of success, with null data, while failures pass through unchanged.
 */
package com.alibaba.mobileim.channel.service;

class WXIMAsycCallbackWrapper implements IIChannelCallback {
    private IIChannelCallback mCallback;
    private int mCollectionType;
    private WXContextDefault mWxContext;

    WXIMAsycCallbackWrapper(IIChannelCallback callback, WXContextDefault wxContext, int collectionType) {
        mCallback = callback;
        mCollectionType = collectionType;
        mWxContext = wxContext;
    }

    public void ResponseSuccess(int uri, final byte[] rspData) {
        long sTime = System.currentTimeMillis();
        InetPush.getInstance().doAction(mWxContext, mCollectionType, uri, rspData, sTime, true);
        if (mCallback != null) {
            mCallback.ResponseSuccess(uri, null);
        }

    }

    public void ResponseFail(int uri, int errcode, final byte[] data) {
        if (mCallback != null) {
            mCallback.ResponseFail(uri, errcode, data);
        }
    }
}
