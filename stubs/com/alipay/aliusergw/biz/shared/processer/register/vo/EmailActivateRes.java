// Stand-in for the Alipay user gateway (sign-in: plain stand-in): the answer to an e-mail
// activation.
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class EmailActivateRes {
}
