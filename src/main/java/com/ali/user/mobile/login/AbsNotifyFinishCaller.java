package com.ali.user.mobile.login;

/**
 * Tells the sign-in page that a sign-in it started has ended.
 */
public abstract class AbsNotifyFinishCaller {

    public abstract void notifyFinish(boolean success, String message);
}
