/*
 * Stands in for the Weex engine's image loading strategy (weex).
 */
package com.taobao.weex.common;

public class WXImageStrategy {
}
