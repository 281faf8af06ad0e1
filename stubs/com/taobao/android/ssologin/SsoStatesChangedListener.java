/*
 * Stands in for the single sign-on library's listener (ssologin): hears of a sign-in or sign-out in
 * another app.
 */
package com.taobao.android.ssologin;

public interface SsoStatesChangedListener {

    void onSsoLogin(String userName);

    void onSsoLogout();
}
