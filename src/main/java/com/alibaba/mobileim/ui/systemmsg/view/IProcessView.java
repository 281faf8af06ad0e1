package com.alibaba.mobileim.ui.systemmsg.view;

/**
 * 表示一个可以显示进度对话框的View
 */
public interface IProcessView {
    /**
     * 显示进度对话框
     */
    public void onProcess();

    /**
     * 结束进度对话框
     */
    public void finishProcess();
}
