package com.taobao.taopassword.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Asks the server to make a password for a shared page.
 */
public class MtopTaobaoWirelessSharePasswordGenRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.wireless.share.password.gen";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String bizId;
    public String title;
    public String content;
    public String url;
    public String picUrl;
    public String passwordType;
    public String sourceType;
    /**
     * extendParam as a JSON object.
     */
    public String extendInfo;
}
