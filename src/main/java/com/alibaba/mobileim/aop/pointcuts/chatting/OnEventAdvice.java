/*
 * Event hooks for the chat; the one event given is audio playback starting, with its message.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 聊天界面中的事件通知
 */
public interface OnEventAdvice extends Advice {

    void onAudioStartPlay(Fragment fragment, YWMessage message);
}
