package com.alibaba.mobileim.lib.custom;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 用户红包的自定义实现。
 */
public interface HongbaoCustomOperation {
    /**
     * 红包支付功能的自定义实现
     * @param tokenData  用于支付的红包token
     * @param ywContext  所在上下文Activity
     * @param callback   支付的结果
     */
    void alipay(String tokenData, Activity ywContext , IWxCallback callback);
    
     /**
     * 打开网页的自定义实现
     * @param ywContext  所在上下文Activity
     * @param url       网页的路径
     */
    void openUrl(Activity ywContext,String url );

   
}
