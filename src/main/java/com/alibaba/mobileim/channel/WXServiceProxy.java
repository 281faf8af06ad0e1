/*
 * Sends login, logout, listener registration and request packets to the channel's InetIOInterface.
 * It does this through one background HandlerThread, so those calls never run on the caller's
 * thread. Each task is posted to the same Handler and runs in FIFO order. A login posted before an
 * asyncCall is therefore handed to the IO layer first. When no IO interface is available or a call
 * throws, the proxy logs the failure and reports it through the caller's callback or login
 * listener rather than rethrowing. getEgoAccount is the exception: it runs synchronously on the
 * caller's thread.
 */
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.service.DataNetworkManager;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IWXSysListener;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * Description:协议包接口
 */
public class WXServiceProxy {
    private final static String TAG = "WXServiceProxy";

    /**
     * Eagerly created singleton; building it starts the worker thread, so the thread exists as
     * soon as the class is loaded.
     */
    private static WXServiceProxy iMItfpackManager = new WXServiceProxy();
    /**
     * Set only inside posted tasks, which all run one at a time on the worker thread; each task
     * resets it before use, so a value never leaks between calls.
     */
    private boolean caughtException;
    private Handler mHandler;
    private HandlerThread mHthread = new HandlerThread("WXServiceProxy");

    private WXServiceProxy() {
        mHthread.start();
        // getLooper blocks until the just-started thread has prepared its looper, so the Handler
        // is always bound to the worker thread and never to the caller's.
        mHandler = new Handler(mHthread.getLooper());
    }

    public static WXServiceProxy getInstance() {
        return iMItfpackManager;
    }

    /**
     * When called from the UI thread the work is posted to the worker, because doAsyncCallAndTBS
     * sleeps two seconds and would freeze the UI. From any other thread it runs inline and blocks
     * that caller for the delay.
     */
    protected void retryAsyncCall(final IEgoAccount ctx, final int cmdid, final ItfPacker packer, final int ts, final int appId, final int msgCollectionType, final int ackFlag, final IIChannelCallback obj) {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doAsyncCallAndTBS(ctx, cmdid, packer, ts, appId, msgCollectionType, ackFlag, obj);
                }
            });
        } else
            doAsyncCallAndTBS(ctx, cmdid, packer, ts, appId, msgCollectionType, ackFlag, obj);
    }

    /**
     * Waits, packs the request, then hands it to asyncCall, which itself posts the actual send. An
     * interrupt only shortens the wait; the send still goes ahead.
     */
    private void doAsyncCallAndTBS(IEgoAccount ctx, int cmdid, ItfPacker packer, int ts, int appId, int msgCollectionType, int ackFlag, IIChannelCallback obj) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
        try {
            // Any error from packing or posting is logged and swallowed, and the callback is not
            // told about it in this path.
            asyncCall(ctx, cmdid, packer.packData(), ts, appId, msgCollectionType, ackFlag, obj);
        } catch (UnsatisfiedLinkError e1) {

            WxLog.e(TAG, "doAsyncCallAndTBS cmdid=" + cmdid + " ts=" + ts + " ackFlag=" + ackFlag + " e=" + e1.getMessage());
        } catch (Throwable e2) {
            WxLog.e(TAG, "doAsyncCallAndTBS cmdid=" + cmdid + " ts=" + ts + " ackFlag=" + ackFlag + " e=" + e2.getMessage());
        }
    }

    /**
     * Convenience overload that always passes needStub as true.
     */
    public void asyncCall(IEgoAccount ctx, int cmdid, byte[] reqparam, int ts, int appId, int msgCollectionType, int ackFlag, IIChannelCallback obj) {
        asyncCall(ctx, cmdid, reqparam, ts, appId, msgCollectionType, ackFlag, true, obj);
    }
    /**
     * A null payload fails immediately on the caller's thread. Any other payload is sent later on
     * the worker thread. In both cases failures are reported as ResponseFail with code 0 and the
     * original payload.
     */
    public void asyncCall(final IEgoAccount ctx, final int cmdid, final byte[] reqparam, final int ts
    , final int appId, final int msgCollectionType, final int ackFlag, final boolean needStub, final IIChannelCallback obj) {

        if(null == reqparam) {
            WxLog.w(TAG, "reqparam is null, cmdid:" + cmdid);
            if (null != obj) {
                try {
                    obj.ResponseFail(cmdid, 0, reqparam);
                } catch (Exception e) {
                    WxLog.e(TAG, "asyncCall", e);
                }
            }
        }else{
            // Created here, on the caller's thread, so its stack records who made the request; the
            // worker thread's own stack would only show the Handler loop.
            final Throwable callSite = new Throwable();
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    caughtException = false;
                    try{
                        int iTemp = ts;
                        // A non-positive timeout falls back to 10: ts=0 or ts=-3 sends 10, while
                        // ts=5 is passed through unchanged.
                        if (iTemp <= 0) {
                            iTemp = 10;
                        }
                        InetIOInterface io = getIInetIO(ctx.getAccount());
                        if (io != null) {
                            try{
                                io.asyncCall(ctx, cmdid, reqparam, iTemp, appId, msgCollectionType, ackFlag, needStub, obj);
                            }catch (Exception e) {
                                // Only WXRuntimeException sets the flag, so the caller's stack is
                                // printed for that type alone; other exceptions log just the
                                // worker-side trace.
                                if(e instanceof WXRuntimeException){
                                    caughtException = true;
                                }
                                WxLog.e(TAG, "asyncCall cmdid:" + cmdid, e);
                                if (null != obj) {
                                    // If ResponseFail itself throws, the outer catch logs it as a
                                    // warning and the task ends without rethrowing.
                                    obj.ResponseFail(cmdid, 0, reqparam);
                                }
                            }
                        }else{
                            WxLog.w(TAG, "io is null, cmdid:" + cmdid);
                            if (null != obj) {
                                obj.ResponseFail(cmdid, 0, reqparam);
                            }
                        }
                    }catch (Exception e) {
                        // Also catches a NullPointerException from a null ctx, in which case no
                        // callback is made.
                        WxLog.w(TAG, "asyncCall", e);
                    }
                    if(caughtException){
                        // Prints the stack captured at the call site, tying the failure back to
                        // the code that issued the request.
                        WxLog.e(TAG, Log.getStackTraceString(callSite));
                    }
                }
            });
        }

    }

    /**
     * Posted so it is queued behind any earlier login or send. With no IO interface the logout is
     * skipped and only logged.
     */
    protected void logout(final EgoAccount ctx, final int appId) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                InetIOInterface io = getIInetIO(ctx.getAccount());
                if (io != null){
                    io.logout(ctx.asInterface(), appId);
                }else{
                    WxLog.w(TAG, "io null");
                }
                WxLog.i(TAG, "itfpack_logout");
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and wraps whatever IEgoAccount the IO layer
     * returns. When io is null, two UT events are committed, the "io=null" one and then the
     * "return null" one; a RemoteException commits only the second.
     */
    protected EgoAccount getEgoAccount(InetIOInterface io, String account) {
        try {
            if (io != null) {
                IEgoAccount egoAccount = io.getEgoAccount(account);
                return new EgoAccount(egoAccount);
            }else {
                UTWrapper.commitUTEvent(65144, "getEgoAccount", "io=null");
            }
        } catch (RemoteException e) {
            WxLog.w(TAG, "getEgoAccount", e);
        }
        UTWrapper.commitUTEvent(65144, "getEgoAccount", "getEgoAccount return null");
        return null;
    }

    /**
     * Reports failure only through param's listener. Code -4 means the IO interface was missing.
     * Code -6 means a NullPointerException, for example from a null ctx or a null listener lookup.
     */
    protected void login(final IEgoAccount ctx, final LoginParam param) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    InetIOInterface io = getIInetIO(ctx.getAccount());
                    if (io != null) {
                        WxLog.d(TAG, "start login:" + ctx.getAccount());
                        io.login(ctx, param);
                    } else {
                        WxLog.d(TAG, "login fail io is null:" + ctx.getAccount());
                        if (param.getListener() != null) {
                            param.getListener().loginFail(ctx.getAccount(), -4, null, null, null);
                        }

                    }

                } catch (NullPointerException e) {
                    WxLog.w(TAG, "login", e);
                    // A failure inside this fallback, such as ctx being null again, is swallowed
                    // so nothing escapes the worker thread.
                    try {
                    	if(param.getListener()!=null){
                    		param.getListener().loginFail(ctx.getAccount(), -6, null, null, null);
                    	}
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }

    protected void addWxSysListener(final IWXSysListener listener, final InetIOInterface io, final int appId, final DataNetworkManager dataNetworkManager) {
        // Runs on the caller's thread before posting, so a null listener throws here and nothing
        // is queued.
        WxLog.d(TAG, "listener hash" + listener.hashCode());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    // A null io silently drops the registration; nothing is logged or reported.
                    if (io != null) {
                        io.addWXSysListener(listener, appId, dataNetworkManager);
                    }
                } catch (Exception e) {
                    WxLog.w(TAG, "addWxSysListener", e);
                }
            }
        });
    }

    /**
     * The account argument is ignored; every account gets the single channel-wide interface from
     * IMChannel.
     */
    protected InetIOInterface getIInetIO(String account) {
        return IMChannel.getIInetIO();
    }
}
