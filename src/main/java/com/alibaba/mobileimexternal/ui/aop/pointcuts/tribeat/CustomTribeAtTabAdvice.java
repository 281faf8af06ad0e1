/*
 * An Advice with four resource id hooks for the @ message tabs, plus a flag for drawing the
 * indicator line.
 */
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制@消息页面的tab，资源id返回0时用默认值
 */
public interface CustomTribeAtTabAdvice extends Advice {

    int getCustomAtMsgTabTextColorId();

    int getCustomAtMsgTabIndicatorColorId();

    int getCustomRecAtMsgTabIndicatorImageSrcId();

    int getCustomSendAtMsgTabIndicatorImageSrcId();

    boolean isNeedDrawIndicatorLine();
}
