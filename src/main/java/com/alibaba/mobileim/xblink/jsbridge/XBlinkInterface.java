package com.alibaba.mobileim.xblink.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object added with XBHybridWebView.addJsObject that pages may call. The
 * method takes the call's callback context (an Object) and its parameters as a JSON string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XBlinkInterface {
}
