/*
 * Plain public holder for user id, nickname, sid and a deprecated ecode.
 */
package com.taobao.tao.remotebusiness.login;

public class LoginInfo {
    public String userId;

    public String nickname;
    @Deprecated
    public String ecode;

    public String sid;
}
