package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPResult;

/**
 * 口令生命周期监听
 */
public interface TaoPasswordLifeCircleListener extends TPListener {
    /**
     * 口令检测开始
     */
     void onCheckStart();

    /**
     * 口令检测完成
     */
     void onCheckFinish(String pwd);

    /**
     *  通过口令去请求远程接口读取数据，这里表示开始
     */
     void onRequestStart();

    /**
     * 通过口令去请求远程接口读取数据，这里表示结束
     */
     void onRequestFinish(TPResult baseResult);

    /**
     * 当前用户取消了请求远程服务
     */
    void onRequestCancel();
}
