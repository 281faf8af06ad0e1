/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public class RSAUtil {
}
