/*
 * Gives one shared access point to a dependency that is looked up for DIEnum.QIANNIU_DI.
 * getInstance creates the holder lazily, and the constructor loads the dependency once. The
 * short-video text method then forwards to that dependency only when it implements
 * IMQianniuDICoreAdvice; otherwise it returns null.
 */
package com.alibaba.mobileim.di.custom;

import android.util.Log;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.wxlib.di.BaseDependency;
import com.alibaba.wxlib.di.DIEnum;
import com.alibaba.wxlib.di.DependencyObjectInitUtil;
import com.alibaba.wxlib.util.SysUtil;

public class IMQianniuDiCoreHolder {
    private String TAG = com.alibaba.mobileim.di.custom.IMQianniuDiCoreHolder.class.getSimpleName();
    private BaseDependency baseDependency = null;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a holder
     * whose constructor has finished.
     */
    public static volatile IMQianniuDiCoreHolder mInstance = null;

    public static com.alibaba.mobileim.di.custom.IMQianniuDiCoreHolder getInstance() {
        if (mInstance == null) {
            synchronized (com.alibaba.mobileim.di.custom.IMQianniuDiCoreHolder.class) {
                if (mInstance == null) {
                    mInstance = new com.alibaba.mobileim.di.custom.IMQianniuDiCoreHolder();
                }
            }
        }
        return mInstance;
    }

    private IMQianniuDiCoreHolder() {
        baseDependency = DependencyObjectInitUtil.initDependency(DIEnum.QIANNIU_DI);
    }

    public String getShortVideoNotificationAndConversationContentString(YWMessage ywMessage, String fromCustomNick, YWConversationType yWConversationType) {
        String result = null;
        // If the dependency is null or of another type, instanceof fails and the caller gets null.
        if (baseDependency instanceof IMQianniuDICoreAdvice) {
            if (SysUtil.isDebug()) {
                Log.d(TAG + "@dv", "getShortVideoNotificationAndConversationContentString success ->> ");
            }
            result = ((IMQianniuDICoreAdvice) baseDependency).getShortVideoNotificationAndConversationContentString(ywMessage, fromCustomNick, yWConversationType);
        } else {
            if (SysUtil.isDebug()) {
                Log.d(TAG + "@dv", "getShortVideoNotificationAndConversationContentString fail ->> ");
            }
        }
        return result;
    }
}
