// Stand-in for the sign-in gateway's value object: the registration state after the SMS check,
// with the token that lets the account be made (resultStatus 200 on success, else memo tells why).
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class RegStatusRes {
    public int resultStatus;
    public String memo;
    public String token;
}
