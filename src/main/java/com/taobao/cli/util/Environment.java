/*
 * Sets up shared SDK state and hands out API proxies. init fills the SecurityInfo singleton with
 * the app key, secret and ttid, reads the device identifiers through TelephonyManager and passes
 * them to DeviceInfo. getApiService sets the method and URL on the shared MTopHttpBeanFactoryV2
 * singleton before asking it for a bean, so those settings stay in place until the next call
 * changes them. The version and log switches delegate to Version and TaoLog.
 */
package com.taobao.cli.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.taobao.cli.factory.MTopHttpBeanFactoryV2;
import com.taobao.cli.invoker.HttpMethod;

public class Environment {

    /**
     * Environment init
     * @param context
     * @param appKey AppKey。
     * @param appSecret appsecret。
     * @param ttid ＴＴＩＤ
     */
    public static void init(Context context,String appKey,String appSecret,String ttid){
        SecurityInfo securityInfo = SecurityInfo.createSecurityInfo(appKey, appSecret);
        String imei = getImei(context);
        String imsi = getImsi(context);
        securityInfo.setTtid(ttid);
        DeviceInfo.createDeviceInfo(imei, imsi);
    }

    /**
     * Reading the device id needs phone-state permission. Without it, the SecurityException is
     * printed and the fixed placeholder below is used; the placeholder is also used for a null or
     * empty id, and getImsi follows the same rule.
     */
    private static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if(imei == null || imei.length() <= 0){
            imei = "123456789012345";
        }
        return imei;
    }
    private static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if(imsi == null || imsi.length() <= 0){
            imsi = "098765432112345";
        }
        return imsi;
    }

    public static Object getApiService(Class clz,HttpMethod method,String url){
        MTopHttpBeanFactoryV2 factory = MTopHttpBeanFactoryV2.getInstance();
        factory.setHttpMethod(method);
        factory.setUrl(url);
        Object  toolsServiceApi = factory.getBean(clz);
        return toolsServiceApi;
    }

    /**
     * 当前版本
     * @return version
     */
    public static String getVersion(){
        return Version.getVersion();
    }

    public static void openLog(){
        TaoLog.setPrintLog(true);
    }
}
