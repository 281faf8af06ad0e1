// Stand-in for the Alipay user gateway (sign-in: plain stand-in): the answer with a registration's
// state.
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class RegStatusRes {
}
