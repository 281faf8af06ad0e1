/*
 * File message body plus a mutable frame picture address, which stays null until setFramePic is
 * called.
 */
package com.alibaba.mobileim.conversation;

/**
 * 短视频消息体
 */
public class YWVideoMessageBody extends YWFileMessageBody {

    private static final long serialVersionUID = 1L;

    private String mFramePic;

    /**
     * @return 视频首帧图片地址
     */
    public String getFramePic() {
        return mFramePic;
    }

    public void setFramePic(String framePic) {
        mFramePic = framePic;
    }
}
