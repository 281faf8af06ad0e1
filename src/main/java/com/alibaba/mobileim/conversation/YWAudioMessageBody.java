/*
 * Audio body that adds a read state, a speech-to-text result and a flag for showing that text to
 * the file body. The read state starts at init, and all fields are serialized along with the body.
 */
package com.alibaba.mobileim.conversation;

/**
 * 语音消息体
 */
public class YWAudioMessageBody extends YWFileMessageBody {

    private static final long serialVersionUID = 1L;

    private YWMessageType.ReadState mHasRead = YWMessageType.ReadState.init;
    private String mAudioText;
    /**
     * False by default, so the converted text stays hidden until setShowText(true) is called.
     */
    private boolean mShowText;

    public YWMessageType.ReadState getHasRead() {
        return mHasRead;
    }

    public void setHasRead(YWMessageType.ReadState hasRead) {
        mHasRead = hasRead;
    }

    /**
     * @return 语音转成的文字
     */
    public String getAudioText() {
        return mAudioText;
    }

    public void setAudioText(String audioText) {
        mAudioText = audioText;
    }

    public boolean getShowText() {
        return mShowText;
    }

    public void setShowText(boolean showText) {
        mShowText = showText;
    }
}
