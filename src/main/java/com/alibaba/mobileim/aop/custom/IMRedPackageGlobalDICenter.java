package com.alibaba.mobileim.aop.custom;

import android.content.Context;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 红包相关界面的全局定制
 */
public class IMRedPackageGlobalDICenter extends BaseAdvice {

    public IMRedPackageGlobalDICenter(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 红包界面中点击用户头像
     *
     * @return 返回true表示已处理，不再走默认处理
     */
    public boolean onUserHeadClick(Context context, String userId, String appKey) {
        return false;
    }
}
