// Stand-in for the sign-in gateway's value object: the answer to a mobile number offered for
// registration (resultStatus 200 on success, else memo tells why).
package com.alipay.aliusergw.biz.shared.processer.register.vo;

public class RegPreVerifyRes {
    public int resultStatus;
    public String memo;
    /** The picture check code to answer first, when the gateway asks for one. */
    public String checkCodeUrl;
}
