/*
 * Holds the single key input for the getAppToken call; VERSION is "*" rather than a fixed number,
 * and both NEED_ flags start false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Type ComTaobaoClientSysGetAppTokenRequest.
 */
public class ComTaobaoClientSysGetAppTokenRequest implements IMTOPDataObject {
    public String API_NAME = "com.taobao.client.sys.getAppToken";

    public String VERSION = "*";

    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    /** 业务秘钥 */
    public String key = null;

}
