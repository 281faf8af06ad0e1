package com.alibaba.mobileim.xblink.offlinepackage;

import java.util.Map;

/**
 * Token values tell the listener how to read obj: 4 passes an AppInfo, and 5 passes a Map keyed by
 * the two keys below.
 */
public interface DownLoadListener {

    int TOKEN_ZIPAPP = 4;        //安装新的/全量zip包
    int TOKEN_INCREMENT_ZIPAPP = 5;    //安装基于老版本的增量包

    String BASE_APP_KEY = "baseApp";        //老版本的App key,用于增量应用包
    String NEW_APP_KEY = "newApp";        //新版本的App key,用于增量应用包


    /**
     * 回调函数
     *
     * @param url     DownLoader中的URL
     * @param data    资源的数据
     * @param headers 响应头
     * @param token   请求资源时的Token
     * @param obj     附带的对象
     */
    void callback(String url, byte[] data, Map<String, String> headers, int token, Object obj);
}
