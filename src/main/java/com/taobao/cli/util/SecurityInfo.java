/*
 * Holds process-wide credentials and session values in one eagerly created singleton. The private
 * constructor means every caller shares the instance returned by getSecurityInfo or
 * createSecurityInfo. createSecurityInfo overwrites the key and secret on that instance rather
 * than building a new one.
 */
package com.taobao.cli.util;

public class SecurityInfo {

    private SecurityInfo(){}

    private static SecurityInfo securityInfo = new SecurityInfo();

    private String appKey;
    private String appSecret;
    private String ecode;
    private String sid;
    private String ttid;

    public String getTtid() {
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public static SecurityInfo getSecurityInfo() {
        return securityInfo;
    }

    public static SecurityInfo createSecurityInfo(String appKey,String appSecret) {
        securityInfo.setAppKey(appKey);
        securityInfo.setAppSecret(appSecret);
        return securityInfo;
    }

    /**
     * Writes to the static singleton rather than through this. These are the same object, since no
     * other instance can be built.
     */
    public void updateEcode(String sid,String ecode){
        securityInfo.setEcode(ecode);
        securityInfo.setSid(sid);
    }

    /**
     * Has the same effect as setTtid.
     */
    public void updateTtid(String ttid){
        this.ttid = ttid;
    }
}
