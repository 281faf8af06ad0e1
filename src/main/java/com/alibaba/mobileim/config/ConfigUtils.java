/*
 * Turns config values read through ConfigManager.getConfig into on/off feature flags for one
 * account tag. Each method reads one key from one config file and compares it, ignoring case, with
 * "1" or "0". getConfig returns null when the file, data or key is missing, so each method's
 * result for an absent value sets its default: the chat menu and file download safety check
 * default to on, and the other flags default to off.
 */
package com.alibaba.mobileim.config;

import android.os.Build;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.config.ConfigConstants.ConfigFileName;
import com.alibaba.mobileim.config.ConfigConstants.ConfigKeys;

public class ConfigUtils{

    /**
     * 是否支持特殊链接，内容消到抽屉
     */
    public static boolean enableSpecialUrl2Drawer(String tag) {
        // The drawer also requires API level 17 or higher, whatever the config says.
        return (Build.VERSION.SDK_INT >= 17)
                && "1".equalsIgnoreCase(ConfigManager.getConfig(tag, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_DRAWER));
    }

    public static boolean enableDynamicCardMessage(String tag) {
        // IMChannel.DEBUG turns card messages on even without the config value.
        return "1".equalsIgnoreCase(ConfigManager.getConfig(tag, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_DYNAMIC_CARD)) || IMChannel.DEBUG;
    }

    public static boolean disableTaoBaoEditPhoto(String tag) {
        return "1".equalsIgnoreCase(ConfigManager.getConfig(tag, ConfigFileName.TB_CONFIG, ConfigKeys.DISABLE_TAOBAO_EDIT_PHOTO));
    }


    public static boolean enableVideoSizeLimitInQianiu(String tag){
        return "1".equalsIgnoreCase(ConfigManager.getConfig(tag, ConfigFileName.QN_COMMON, ConfigKeys.ENABLE_VIDEO_SIZE_LIMIT));
    }
    public static boolean enableChatMenu(String tag){
        String status = ConfigManager.getConfig(tag, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_CHATMENU);
        // Only a value of "0" turns the menu off; a null, "1" or any other string such as "yes"
        // gives true.
        return ConfigConstants.ENABLE.equalsIgnoreCase(status) || !ConfigConstants.DISABLE.equalsIgnoreCase(status);
    }

    public static boolean enableFileDownLoadSafetyCheck(String tag){
        String status = ConfigManager.getConfig(tag, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_FILEDOWNLOADSAFETYCHECK);
        // Same rule as enableChatMenu: on unless the value is exactly "0", ignoring case.
        return ConfigConstants.ENABLE.equalsIgnoreCase(status) || !ConfigConstants.DISABLE.equalsIgnoreCase(status);
    }

    /**
     * 接收文件是否开启备份方案1
     */
    public static boolean enableFileMsgBackupPlan1(String accountId){
        boolean result = false;
        String tag = ConfigManager.getConfig(accountId, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_FILEMSG_BACKUP_PLAN1);
        // Only "1" turns the plan on; "0", a missing value or any other string leaves the default
        // false.
        if(ConfigConstants.ENABLE.equalsIgnoreCase(tag)){
            result = true;
        }else if(ConfigConstants.DISABLE.equalsIgnoreCase(tag)){
            result = false;
        }
        return result;
    }

    /**
     * 接收文件是否开启备份方案2
     */
    public static boolean enableFileMsgBackupPlan2(String accountId){
        boolean result = false;
        String tag = ConfigManager.getConfig(accountId, ConfigFileName.IM_CONFIG, ConfigKeys.ENABLE_FILEMSG_BACKUP_PLAN2);
        // Same rule as plan 1, read from its own key: true only for "1".
        if(ConfigConstants.ENABLE.equalsIgnoreCase(tag)){
            result = true;
        }else if(ConfigConstants.DISABLE.equalsIgnoreCase(tag)){
            result = false;
        }
        return result;
    }
}
