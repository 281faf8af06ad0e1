// Stand-in for the sign-in gateway's value object: the answer to an SMS code sent or checked
// (resultStatus 200 on success, else memo tells why).
package com.alipay.aliusergw.biz.shared.processer.sms;

public class SmsGwRes {
    public int resultStatus;
    public String memo;
}
