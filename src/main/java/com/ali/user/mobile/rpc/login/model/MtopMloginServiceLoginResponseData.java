package com.ali.user.mobile.rpc.login.model;

/**
 * Answer of the sign-in service: returnValue on success, else code and message say why not.
 */
public class MtopMloginServiceLoginResponseData {

    public int code;
    public String message;
    public LoginReturnData returnValue;
}
