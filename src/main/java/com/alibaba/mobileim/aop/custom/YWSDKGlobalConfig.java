/*
 * Holds global feature switches for the SDK as one advice object. Most methods return a fixed
 * default. The read-status and withdraw switches instead look up per-user values through
 * ConfigManager under the "im.common" group, and count as on only when the value is "1".
 */
package com.alibaba.mobileim.aop.custom;

import android.text.TextUtils;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.utility.UserContext;

/** 
 * 一些全局配置
 *<br>
 */
public class YWSDKGlobalConfig extends BaseAdvice {

    public YWSDKGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean enableTheTribeAtRelatedCharacteristic() {
        return true;
    }

    public boolean enableAutoLogin() {
        return true;
    }

    public boolean enableBlackList() {
        return true;
    }

    public boolean enableCompressContactHead() {
        return true;
    }

    public boolean enableInputStatus() {
        return true;
    }

    /**
     * The no-argument form always answers false. The UserContext overload below reads the user's
     * own setting instead.
     */
    @Deprecated
    public boolean enableMsgReadStatus() {
        return false;
    }

    public boolean enableMsgReadStatus(UserContext context) {

        // The setting is keyed by the numeric user id. For example, "1" gives true, while "true",
        // "0" or an empty value gives false.
        String value = ConfigManager.getConfig(context.getLongUserId(), "im.common", "enable_msg_readed");
        if (IMChannel.DEBUG) {
            WxLog.d("YWSDKGlobalConfig", "enableMsgReadStatus uid="+ context.getLongUserId() + " value=" + value);
        }
        if (!TextUtils.isEmpty(value)) {
            return "1".equals(value);
        } else {
            return false;
        }
    }

    public boolean enableConversationDraft() {
        return true;
    }

    public String getIMCacheDirectory() {
        return null;
    }

    public boolean enableShortcutBadger() {
        return true;
    }

    public long getReadyProfileReUpdateTimeGap() {
        // 24 * 3600 = 86400, the number of seconds in a day. The L suffix makes the product a
        // long.
        return 24 * 3600L;
    }

    public boolean enableShowOnlineStatusByGrayHead() {
        return false;
    }

    /**
     * 控制会话内聊天消息是否显示 系统时间
     */
    public boolean enableShowMessageTime() {
        return true;
    }

    public boolean enableAutoRecognizeAudio2Text() {
        return false;
    }

    /**
     * 控制消息撤回功能的打开
     */
    public boolean enableWithdrawMessage(String userId) {
        // Unlike the read-status check, this comparison ignores case and takes a String user id. A
        // null config value yields false.
        return "1".equalsIgnoreCase(ConfigManager.getConfig(userId, "im.common", "enable_withdraw"));
    }

    public boolean enableCustomExpression() {
        return true;
    }

    /**
     * 是否允许打开合并头像功能
     */
    public boolean enableMergeMsgHead() {
        return true;
    }
}
