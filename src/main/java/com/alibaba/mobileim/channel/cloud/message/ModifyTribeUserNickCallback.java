/*
 * Wraps another IWxCallback for a tribe nickname change and checks the server reply before passing
 * it on. A success whose first result is an ImRspTribe with retcode 0 is forwarded unchanged. A
 * nonzero retcode becomes onError with that retcode, and any other first result becomes onError
 * with code 0. Errors and progress are forwarded as they are, and nothing happens when the wrapped
 * callback is null.
 */
package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.util.WxLog;

public class ModifyTribeUserNickCallback implements IWxCallback{
    private IWxCallback callback;
    private static final String TAG="ModifyTribeUserNickCallback";
    public ModifyTribeUserNickCallback(IWxCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        // Reads result[0] directly, so the caller must pass at least one element; a null first
        // element takes the else branch.
        if (result[0]!=null && result[0] instanceof ImRspTribe) {
            if (((ImRspTribe)result[0]).getRetcode()==0) {
                if (callback!=null) {
                    callback.onSuccess(result);
                }
            }else {
                if (callback!=null) {
                    if (IMChannel.DEBUG) {
                        WxLog.d(TAG,"onSuccess()中返回码不是0!!! retcode:"+((ImRspTribe)result[0]).getRetcode());
                    }
                    // The retcode is passed on as the error code, so the caller can tell a server
                    // refusal apart from the 0 used below.
                    callback.onError(((ImRspTribe)result[0]).getRetcode(),"onSuccess()中返回码不是0!!!");
                }
            }
        } else {
            if (callback!=null) {
                if (IMChannel.DEBUG) {
                    WxLog.d(TAG, "返回信息格式不正确!!!");
                }
                callback.onError(0,"返回信息格式不正确!!!");
            }
        }
    }

    @Override
    public void onError(int code, String info) {
        if(IMChannel.DEBUG) {
            WxLog.d(TAG,"code: "+code+" info:"+info);
        }
        if (callback!=null) {
            callback.onError(code,info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback!=null) {
            callback.onProgress(progress);
        }
    }
}
