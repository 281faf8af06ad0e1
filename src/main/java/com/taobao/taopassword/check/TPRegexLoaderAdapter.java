/*
 * Declares a single load method that returns a string.
 */
package com.taobao.taopassword.check;

public abstract interface TPRegexLoaderAdapter {
    abstract String load();
}
