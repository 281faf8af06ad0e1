package com.alibaba.mobileim.ui.chat.view;

import android.view.View;

import com.alibaba.mobileim.gingko.model.message.IAudioMessage;

/**
 * 有关聊天窗口方法的实现，包括单聊和群聊的方法和独有的方法(除了插件外)
 * 
 */
public interface INormalChattingDetailView extends IChattingDetailView{
	/**
	 * 取消语音mode变化动画
	 */
    public void cancelAnimation();
    /**
     * 播放语音
     * @param message
     * @param currentContentView
     * @param audioLength
     */
    public void playAudio(IAudioMessage message, View currentContentView,
            int audioLength);
    /**
     * 多人会话
     * @param isMultiple
     */
    public void setIsMultiple(boolean isMultiple);
    /**
     * 设置在线状态
     */
    public void setOnline(boolean isonline, final boolean isShowState);
    /**
     * 设置用户身份
     */
    public void setUserIdentity(final int userIdentity);
    
}
