/*
 * Plain data holder whose public fields carry the values of a login result; expires and loginTime
 * hold long timestamps.
 */
package com.alibaba.mobileim.gingko.loginmember;

public class LoginResponseData {
	public String sid;
	public String nick;
	public String ssoToken;
	public String ecode;
	public String headPicLink;
	public String userId;
	public long expires;// 到期时间
	public String[] cookies;
	public String havanaSsoToken;
	public long havanaId;
	public long loginTime;// 登录成功的时间
	public String autoLoginToken;
}
