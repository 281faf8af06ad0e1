// Stand-in for the sign-in gateway's value object: the answer to a registration: the new account's
// user id (resultStatus 200 on success, else memo tells why).
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class RegisterRes {
    public int resultStatus;
    public String memo;
    public String userId;
}
