/*
 * Maps login error codes to fixed Chinese descriptions; several codes share one text.
 */
package com.alibaba.mobileim.login;

/**
 * 登录错误码的说明
 */
public class YWLoginCode {

    public static String getErrorDescription(int code) {
        // Pairs such as 2 and -3, or groups such as 3, 7 and 8, fall through to the same text.
        switch (code) {
            case 1:
                return "账号不存在";
            case 2:
            case -3:
                return "密码错误";
            case 3:
            case 7:
            case 8:
                return "账号被封禁";
            case -2:
                return "登录超时";
            case 34:
                return "版本过低";
            case 38:
                return "需要验证码";
            case 39:
                return "验证码错误";
            case 40:
            case 128:
                return "账号无效";
            case 41:
                return "密码为空";
            case 42:
                return "账号为空";
            case 258:
                return "网络不可用";
            default:
                // Unlisted codes get a generic failure text with the number appended, e.g. code 5
                // gives that text ending in 5.
                return "登录失败，错误码：" + code;
        }
    }
}
