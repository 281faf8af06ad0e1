/*
 * Two app-supplied hooks for avatar taps, both keyed by user id plus app key and both returning an
 * Intent.
 */
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

/**
 * 开发者定制的头像点击处理
 */
public interface IYWContactHeadClickCallback {

    /**
     * @return 打开用户详情页的intent，返回null时走onDisposeProfileHeadClick
     */
    Intent onShowProfileActivity(String userId, String appKey);

    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);
}
