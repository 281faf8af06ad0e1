/*
 * Mtop data object for the password lookup. The public fields name the API and its version, and
 * the two private parameters are set only through their setters.
 */
package com.taobao.taopassword.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Asks the server what a password found in a text stands for.
 */
public class MtopTaobaoWirelessSharePasswordGetRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.wireless.share.password.get";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    private String passwordText;
    private String passwordType;

    public void setPasswordText(String passwordText) {
        this.passwordText = passwordText;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }
}
