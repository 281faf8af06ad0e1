/*
 * Stands in for the Weex engine's image quality levels (weex).
 */
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
