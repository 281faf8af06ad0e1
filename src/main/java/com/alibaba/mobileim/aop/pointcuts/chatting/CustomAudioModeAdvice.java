package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 定制语音消息的播放方式
 */
public interface CustomAudioModeAdvice extends Advice {

    /**
     * @return 是否用听筒模式播放
     */
    boolean useInCallMode(Fragment fragment, YWMessage message);
}
