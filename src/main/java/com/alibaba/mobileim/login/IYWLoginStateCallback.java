/*
 * App-supplied check of login state that logs in if needed and reports through the callback.
 */
package com.alibaba.mobileim.login;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 由应用提供：未登录时检查并完成登录，登录成功后回调
 */
public interface IYWLoginStateCallback {

    void checkLoginState(Context context, IWxCallback callback);
}
