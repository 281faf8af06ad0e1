/*
 * Adapts raw channel responses into IWxCallback results for one expected command. The bytes are
 * decoded by creating an instance of the given ItfPacker class and unpacking into it. The decoded
 * object, or null, goes to onSuccess, and any failure becomes onError. Each response is also
 * committed to AppMonitor under the packer's simple name, or under the uri when no class is given.
 */
package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

public class WXServiceCallbackDefault implements IIChannelCallback {
    private final int mCmd;
    private final IWxCallback mNotify;
    private final Class<? extends ItfPacker> mCls;
    private static final String TAG = "WXServiceCallbackDefault";

    public WXServiceCallbackDefault(IWxCallback notify, int cmd, Class<? extends ItfPacker> cls) {
        mNotify = notify;
        mCmd = cmd;
        mCls = cls;
    }

    @Override
    public void ResponseSuccess(int uri, byte[] data) {
        // Notification runs before the monitor commit, and the success alarm is committed even if
        // decoding inside notify fails.
        notify(uri, data, true, 0);
        AppMonitorWrapper.alarmCommitSuccessWithNetStatus("SocketChannel", mCls != null ? mCls.getSimpleName() : String.valueOf(uri));
    }

    @Override
    public void ResponseFail(int uri, int errcode, final byte[] data) {
        WxLog.d("WXServiceCallbackDefault.api", uri + " ResponseFail, errcode:" + errcode);
        notify(uri, null, false, errcode);
        AppMonitorWrapper.alarmCommitFailWithNetStatus("SocketChannel", mCls != null ? mCls.getSimpleName() : String.valueOf(uri), String.valueOf(errcode), "");
    }

    private void notify(int uri, byte[] data, boolean state, int errcode) {
        WxLog.d("WXServiceCallbackDefault.api", "cmdid:" + uri + " state: " + state);
        // A response for any other uri is reported as onError(3, "") whatever its state.
        if (uri == mCmd) {
            ItfPacker json = null;
            // With no data or no packer class nothing is decoded, and a successful response
            // reaches onSuccess with null.
            if (data != null && mCls != null) {
                try {
                    // Needs an accessible no-argument constructor; otherwise one of the exceptions
                    // below is caught.
                    json = mCls.newInstance();
                    // unpackData returns 0 on success, and any other value turns a success into an
                    // error. Example: ResponseSuccess with bytes that fail to unpack gives state
                    // false and errcode 0, so the caller receives onError(0, ...).
                    if (json == null || json.unpackData(data) != 0) {
                        state = false;
                        json = null;
                    }
                } catch (IllegalAccessException e) {
                    WxLog.w("WXServiceCallbackDefault.api", "IllegalAccessException", e);
                    WxLog.e("WxException", e.getMessage(), e);
                    state = false;
                    json = null;
                } catch (InstantiationException e) {
                    WxLog.w("WXServiceCallbackDefault.api", "InstantiationException", e);
                    WxLog.e("WxException", e.getMessage(), e);
                    state = false;
                    json = null;
                }
            }
            if (state) {
                if (mNotify != null) {
                    mNotify.onSuccess(json);
                    // Logging only, done after the caller has already been notified.
                    if (json instanceof CascRspSiteApp) {
                        CascRspSiteApp cascRspSiteApp = (CascRspSiteApp) json;
                        if (IMChannel.DEBUG)
                            WxLog.d(TAG, "cascRspSiteApp.retCode:" + cascRspSiteApp.getRetcode());
                        if (IMChannel.DEBUG)
                            WxLog.d(TAG, "cascRspSiteApp.rspData:" + cascRspSiteApp.getRspData());
                    }
                }
            } else {
                if (mNotify != null) {
                    WxLog.e("WXServiceCallbackDefault.api", "INetChannelServer returned error, cmdid:" + SysUtil.long2HexCatchException(uri) + " state: " + state);
                    // Passes the server errcode through; on the success path a decode failure
                    // leaves it at 0.
                    mNotify.onError(errcode, "INetChannelServer returned error");
                }
            }
        } else {
            if (mNotify != null)
                mNotify.onError(3, "");
        }
    }
}
