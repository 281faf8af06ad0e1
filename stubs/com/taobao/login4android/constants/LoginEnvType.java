/*
 * Stands in for the sign-in library's server environments (login4android).
 */
package com.taobao.login4android.constants;

public enum LoginEnvType {
    ONLINE, PRE, DEV
}
