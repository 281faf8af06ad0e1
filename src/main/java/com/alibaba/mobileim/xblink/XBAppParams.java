/*
 * Plain holder of app and device identifiers that init passes to GlobalConfig.initParams; the
 * fields are public and not validated here.
 */
package com.alibaba.mobileim.xblink;

/**
 * XBlink所使用到的参数均定义在此
 * 
 */
public class XBAppParams {

    public String ttid;//ttid

    public String appKey;//appKey

    public String appSecret;//appSecret

    public String appTag;//app标签

    public String appVersion;//app版本

    public String imei;

    public String imsi;

    public String deviceId;

}
