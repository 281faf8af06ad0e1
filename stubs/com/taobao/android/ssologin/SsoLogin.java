/*
 * Stands in for the single sign-on library (ssologin): a plain stand-in. No other app on the device
 * shares a signed-in session with this build, so there is never a shared account: Login() hands
 * the request nothing and getLoginUserName() answers null.
 */
package com.taobao.android.ssologin;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;

import java.io.IOException;
import java.security.cert.CertificateException;

public class SsoLogin {

    private final SsoLoginRequest request;
    private SsoStatesChangedListener listener;

    public SsoLogin(SsoLoginRequest request, Context context) {
        this.request = request;
    }

    /** Signs in with the shared session, when there is one; here there is none. */
    public void Login() throws SsoManager.UnauthorizedAccessException, AuthenticatorException,
            CertificateException, IOException, ApiResultNetworkErrorException {
        String userName = getLoginUserName();
        if (userName == null) {
            return;
        }
        request.doRequest(null, userName);
    }

    public String getLoginUserName() throws SsoManager.UnauthorizedAccessException, AuthenticatorException {
        return null;
    }

    /** The listener would hear of sign-ins in other apps; none happen here. */
    public void regSsoStateListener(SsoStatesChangedListener listener) {
        this.listener = listener;
    }

    public void unRegSsoStateListener() {
        listener = null;
    }
}
