/*
 * Forwards network request and response events to a sender object that is looked up by class name
 * at run time. One shared instance is created lazily, and its constructor tries to build the
 * sender. If that fails, the sender stays null, isEnabled reports false and every send does
 * nothing.
 */
package com.alibaba.aliweex.interceptor.mtop;

import android.content.Context;
import android.support.annotation.Nullable;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;

class MTOPInspectorImpl implements IMTOPInspector {

    private static MTOPInspectorImpl sImpl;
    private static final String TAG = "NetworkInspectorImpl";

    private @Nullable Object mSenderObj;

    private MTOPInspectorImpl() {
        try {
            mSenderObj = Class.forName("com.taobao.weex.analyzer.core.NetworkEventSender")
                    .getDeclaredConstructor(
                            Context.class
                    ).newInstance(WXEnvironment.getApplication());
        } catch (Exception e) {
            WXLogUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Double-checked locking, so that concurrent first callers create only one instance.
     */
    public static MTOPInspectorImpl createDefault() {
        if (sImpl == null) {
            synchronized (MTOPInspectorImpl.class) {
                if (sImpl == null) {
                    sImpl = new MTOPInspectorImpl();
                }
            }
        }
        return sImpl;
    }

    @Override
    public void onRequest(InspectorRequest request) {
        // The request's headers travel as text in the data slot, and the map argument is null
        // here.
        sendMessage("request", request.api,
                request.method, request.headers == null ? null : request.headers.toString(), null);
    }

    @Override
    public void onResponse(InspectorResponse response) {
        // The status code is passed in the method slot as text, e.g. 200 becomes "200".
        sendMessage("response", response.api, "" + response.statusCode,
                response.data, null);
    }

    @Override
    public boolean isEnabled() {
        return WXEnvironment.isApkDebugable() && mSenderObj != null;
    }

    /**
     * Lookup and invocation exceptions are caught and logged, so a failed send does not reach the
     * caller.
     */
    private void sendMessage(String type, String api, String method, String data, Map<String, String> headers) {
        if (mSenderObj != null) {
            try {
                //noinspection JavaReflectionMemberAccess
                mSenderObj.getClass().getDeclaredMethod("sendMessage",
                        String.class, String.class, String.class, String.class, Map.class)
                        .invoke(mSenderObj, type, api, method, data, headers);
            } catch (Exception e) {
                WXLogUtils.e(TAG, e.getMessage());
            }
        }
    }

}
