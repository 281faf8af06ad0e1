package com.taobao.taopassword.type;

/**
 * The app that a password is shared to.
 */
public enum TPTargetType {
    WEIXIN,
    WEIXINPENGYOUQUAN,
}
