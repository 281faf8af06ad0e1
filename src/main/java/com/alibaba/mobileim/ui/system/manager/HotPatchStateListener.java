package com.alibaba.mobileim.ui.system.manager;

import com.taobao.updatecenter.hotpatch.PatchStateListener;

/**
 * 热补丁加载结果监听
 *
 */
public class HotPatchStateListener implements PatchStateListener {

    @Override
    /**
     * 热补丁加载成功
     */
    public void onSuccess() {

    }

    @Override
    /**
     * 热补丁加载失败
     *
     * @param errorCode
     *            错误码
     * @param errorInfo
     *            错误信息
     */
    public void onError(int errorCode, String errorInfo) {

    }

}
