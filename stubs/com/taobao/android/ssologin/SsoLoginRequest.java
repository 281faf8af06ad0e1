/*
 * Stands in for the single sign-on library's request (ssologin): what the app does with a shared
 * session's token.
 */
package com.taobao.android.ssologin;

import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;

import java.io.IOException;
import java.security.cert.CertificateException;

public interface SsoLoginRequest {

    SsoLoginResult doRequest(String ssotoken, String username) throws IOException, CertificateException,
            ApiResultNetworkErrorException;
}
