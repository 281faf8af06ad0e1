package com.alibaba.mobileim.aop.pointcuts;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 群二维码的分享
 */
public interface CustomShareTribeQrCodeAdvice extends Advice {

    /**
     * @return 返回true表示已处理分享，不再走默认分享
     */
    boolean onClickShare(UserContext userContext, String qrCodeLink);
}
