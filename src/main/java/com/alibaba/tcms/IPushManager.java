/*
 * The app-facing contract of the push service: init with a context, app key and listener, then
 * read or change the client id, tags and push switch, each answered by a TCMResult, and read
 * message fields from received intents.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.content.Intent;

/**
 * What the app asks of the push service.
 */
public interface IPushManager {

    void init(Context context, String appKey, PushListener pushListener);

    TCMResult<String> getClientId();

    TCMResult<Boolean> setTag(String tag);

    TCMResult<Boolean> unsetTag(String tag);

    TCMResult<Boolean> enablePush();

    TCMResult<Boolean> disablePush();

    String getMessageType(Intent intent);

    String getMessage(Intent intent);

    String getMessageSign(Intent intent);

    void setNoticeAppIcon(int appIcon);

    void setNoticeSound(int appNoticeSound);

    long getServiceTime();
}
