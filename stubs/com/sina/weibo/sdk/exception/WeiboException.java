// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): an authorization or share error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
