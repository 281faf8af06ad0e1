/*
 * Stands in for the single sign-on library's request result (ssologin).
 */
package com.taobao.android.ssologin;

public class SsoLoginResult {
}
