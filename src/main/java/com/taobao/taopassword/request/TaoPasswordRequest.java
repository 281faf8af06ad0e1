package com.taobao.taopassword.request;

import android.content.Context;

import com.taobao.taopassword.listener.TPListener;

/**
 * One remote request about a password; its listener hears how it ends.
 */
public interface TaoPasswordRequest {
    void request(Context context, Object requestContent, TPListener listener);

    void cancel();
}
