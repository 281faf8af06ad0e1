/*
 * Supplies the SDK's global switches by overriding the YWSDKGlobalConfig hooks. The cache
 * directory comes from Constants, and audio-to-text follows a preference read once when the class
 * loads. Gray avatars for online status and custom expressions are on, auto-login is off, and
 * read-status display is left to the base class. Instances are built only through the private
 * Pointcut constructor.
 */
package com.alibaba.mobileim.ui.chat;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

/**
 *主要用于管理SDK中相关代码逻辑开关设置的管理，可以根据需要进行开关设置。
 *
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {
    /**
     * Read once when the class is initialized and defaults to true if the preference is missing.
     * Because it is a public static field, enableAutoRecognizeAudio2Text sees a later change only
     * if some code assigns this field directly.
     */
    public static boolean sEnableAudio2Text = IMPrefsTools.getBooleanPrefs(SysUtil.getApplication(),"setting_audio2text_switch", true);
    /**
     * 支持AOP的构造
     * @param pointcut 切点的信息
     */
    private YWSDKGlobalConfigSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 返回默认的缓存图片 或 其他文件的地方
     * @return
     */
    @Override
    public String getIMCacheDirectory() {
        // Logs the path on every call, so frequent callers produce one debug line each time.
        WxLog.d("YWSDKGlobalConfigSample","cacheDir = "+Constants.imageRootPath);
        return Constants.imageRootPath;
    }

    /**
     * 是否根据在线状态显示灰头像
     * @return
     */
    @Override
    public boolean enableShowOnlineStatusByGrayHead() {
        return true;
    }
    
    /**
     * 如果为true，则在OnResume中，会自动登陆
     * 此处关闭自动登录
     * @return
     */
    @Override
    public boolean enableAutoLogin() {
        return false;
    }

    /**
     * 是否开启语音自动识别功能
     * @return
     */
    @Override
    public boolean enableAutoRecognizeAudio2Text() {
        return sEnableAudio2Text;
    }

    /**消息已读状态显示开关
     * @return
     */
    @Override
    public boolean enableMsgReadStatus(UserContext userContext) {
        // Delegates unchanged, so read-status display for each user context follows the base
        // class.
        return super.enableMsgReadStatus(userContext);
    }
    
    //设置自定义表情开关
    @Override
    public boolean enableCustomExpression() {
        return true;
    }
}
