package com.ali.user.mobile.url.service.impl;

import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.h5.MtopAccountCenterUrlResponseData;

/**
 * Asks the account service for its account-center pages. This build has no account service, so
 * every request is refused.
 */
public class UrlFetchServiceImpl {

    private static final UrlFetchServiceImpl sInstance = new UrlFetchServiceImpl();

    public static UrlFetchServiceImpl getInstance() {
        return sInstance;
    }

    public MtopAccountCenterUrlResponseData foundH5urls(String scene) throws RpcException {
        throw new RpcException("account center not available: " + scene);
    }
}
