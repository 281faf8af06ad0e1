// Stand-in for the Alipay user gateway (sign-in: plain stand-in): the answer to a registration's
// pre-check.
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class RegPreVerifyRes {
}
