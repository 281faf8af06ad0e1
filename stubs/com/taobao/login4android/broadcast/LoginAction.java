/*
 * Stands in for the sign-in library's broadcast actions (login4android): each broadcast's action is
 * one of these names.
 */
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGIN_CANCEL,
    NOTIFY_LOGOUT
}
