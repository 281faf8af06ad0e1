/*
 * Request object for looking up a public account by nick, sent with neither session nor ecode;
 * tbNick starts null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 按淘宝昵称查公共账号
 */
public class MtopSnsPubAccountInfoByNickRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sns.pubAccount.infoByNick";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String tbNick = null;
}
