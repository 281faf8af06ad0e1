package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

/**
 * 聊天界面的业务服务，初始化开始和结束时交给定制类
 */
public interface IMChattingBizService {

    IYWChattingReplyBar getChattingReplyBar();
}
