/*
 * Runs a single sign-on login and returns the token it produced: a WxSsoLoginRequest is handed to
 * SsoLogin, and once Login() returns or throws, the token is read back from that request object,
 * so the result is whatever the request captured during the login.
 */
package com.alibaba.mobileim.channel.sso;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;

import java.io.IOException;
import java.security.cert.CertificateException;

public class SsoManager {
    /**
     * 执行ssologin并返回登录过程中拿到的ssotoken，失败时可能返回空
     */
    public static String getSsoToken(Context context) {
        // 初始化Request
        WxSsoLoginRequest ssoLoginRequest = new WxSsoLoginRequest();
        // 初始化ssologin
        SsoLogin ssoLogin = new SsoLogin(ssoLoginRequest, context);
        try {
            // Each caught exception is only logged, so a failed login still falls through to
            // reading the request's token, which is then likely null.
            ssoLogin.Login();
        } catch (com.taobao.android.sso.SsoManager.UnauthorizedAccessException e) {
            WxLog.e("WxException", e.getMessage(), e);
        } catch (AuthenticatorException e) {
            WxLog.e("WxException", e.getMessage(), e);
        } catch (CertificateException e) {
            WxLog.e("WxException", e.getMessage(), e);
        } catch (IOException e) {
            WxLog.e("WxException", e.getMessage(), e);
        } catch (ApiResultNetworkErrorException e) {
            WxLog.e("WxException", e.getMessage(), e);
        } catch (SecurityException e) {
            WxLog.e("WxException", e.getMessage(),e);
        }
        String token = ssoLoginRequest.getSsotoken();
        // TextUtils.isEmpty treats null and "" alike; either case is only logged and returned as
        // is, so callers must check for an empty result.
        if (TextUtils.isEmpty(token)) {
            WxLog.d("SsoManager", "getSsoToken null");
        }
        return token;
    }
}
