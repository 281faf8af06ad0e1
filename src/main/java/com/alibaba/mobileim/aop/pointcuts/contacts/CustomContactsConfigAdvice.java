package com.alibaba.mobileim.aop.pointcuts.contacts;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;

/**
 * 联系人页面的配置
 */
public interface CustomContactsConfigAdvice extends Advice {

    /**
     * @return 是否同步联系人的在线状态
     */
    boolean enableSyncContactOnlineStatus(Fragment fragment, Context context);
}
