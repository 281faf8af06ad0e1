package com.ali.user.mobile.rpc.h5;

/**
 * The account-center page that the account service gives for a scene, such as finding a password.
 */
public class MtopAccountCenterUrlResponseData {

    public String h5Url;
}
