/*
 * Holds the inputs for one autoLogin call at version v3: token, topToken and umid start null, and
 * NEED_ECODE, NEED_SESSION and needCookie all start false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Type ComTaobaoClientSysAutoLoginRequest.
 */
public class ComTaobaoClientSysAutoLoginRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.client.sys.autoLogin";

    public String VERSION = "v3";

    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public boolean needCookie = false;


    public String token = null;
    public String topToken = null;
    public String umid = null;

}
