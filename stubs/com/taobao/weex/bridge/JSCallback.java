/*
 * Stands in for the Weex engine's callback into JS (weex).
 */
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
