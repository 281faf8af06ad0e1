// Stand-in for the Alipay user gateway (sign-in: plain stand-in): the answer to sending or checking
// an SMS code.
package com.alipay.aliusergw.biz.shared.processer.sms;

public class SmsGwRes {
}
