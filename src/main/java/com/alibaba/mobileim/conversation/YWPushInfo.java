/*
 * Holds a message's push settings in four final fields set once by the constructor. The fixed
 * serialVersionUID keeps serialized instances readable while the field layout stays the same.
 */
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

/**
 * 消息的推送设置：是否推送（0为不推送）、推送文案、标题和提示音
 */
public class YWPushInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mNeedPush;
    private final String mPushContent;
    private final String mPushTitle;
    private final String mPushSound;

    public YWPushInfo(int needPush, String pushContent, String pushTitle, String pushSound) {
        mNeedPush = needPush;
        mPushContent = pushContent;
        mPushTitle = pushTitle;
        mPushSound = pushSound;
    }
}
