package com.taobao.taopassword.listener;

/**
 * Common type of the listeners that a password request reports to.
 */
public interface TPListener {
}
