/*
 * Login request callback that stores the ssotoken and username it receives in doRequest so the
 * caller can read them after the login finishes; it makes no network call and returns a null
 * result.
 */
package com.alibaba.mobileim.channel.sso;

import com.taobao.android.ssologin.SsoLoginRequest;
import com.taobao.android.ssologin.SsoLoginResult;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;

import java.io.IOException;
import java.security.cert.CertificateException;

public class WxSsoLoginRequest implements SsoLoginRequest {

    private String ssotoken;
    private String username;

    @Override
    public SsoLoginResult doRequest(String ssotoken, String username)
            throws IOException, CertificateException,
            ApiResultNetworkErrorException {
        // Each call overwrites the earlier values, so only the last token is kept.
        this.ssotoken = ssotoken;
        this.username = username;
        return null;
    }


    public String getSsotoken() {
        return ssotoken;
    }

    public void setSsotoken(String ssotoken) {
        this.ssotoken = ssotoken;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
