/*
 * Holds the string constants of the remote config system: the "1"/"0" switch values, the
 * SharedPreferences file name, the key names read from a file's data and the names of config
 * files. getConfigFileNames builds the list of config files to fetch for one kind of app.
 */
package com.alibaba.mobileim.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigConstants {

    /**
     * ConfigUtils compares config values against these two strings without regard to case.
     */
    public static final String DISABLE = "0";
    public static final String ENABLE = "1";
    public static final String CONFIG_ATTR_KEY_SIGN = "config_sign";
    /**
     * SharedPreferences file in which ConfigManager stores each config file's JSON under the key
     * tag plus file name.
     */
    public static final String CONFIG_SP_NAME = "YWConfigs";



    /**
     * 配置项名字
     */
    public interface ConfigKeys{

        /**
         * 聊天菜单的开关项，1:enable,0:disable
         */
        String ENABLE_CHATMENU = "enable_chatmenu";
        /**
         * 是否使用新的消息分发机制，1:enable,0:disable
         */
        String ENABLE_NEW_DISPATCH = "enable_new_dispatch";

        /**
         * Key names are looked up inside the "data" object of a config file by
         * ConfigManager.getConfig.
         */
        String ENABLE_AUDIO2TEXT = "enable_audio2text";

        /**
         * 是否开启卡片消息
         */
        String ENABLE_DYNAMIC_CARD = "enable_dynamic_card";

        /**
         * 是否开启诊断
         */
        String ENABLE_DIAGNOSE = "enable_diagnose";
        /**
         * ConfigUtils reads this key from the qn.common file, not from im.common.
         */
        String ENABLE_VIDEO_SIZE_LIMIT = "enable_video_size_limit";
        String ENABLE_DRAWER = "enable_drawer";
        String ENABLE_WITHDRAW = "enable_withdraw";
        String ENABLE_MSGREADED = "enable_msg_readed";

        /**
         * 是否开启单条消息送达接口监控
         */
        String ENABLE_MONITOR_PER_MSG_ARRIVE = "enable_monitor_per_msg_arrive";

        /**
         * 是否禁用淘宝编辑图片
         */
        String DISABLE_TAOBAO_EDIT_PHOTO = "disable_taobao_edit_photo";

        /**
         * 文件下载安全检查
         */
        String ENABLE_FILEDOWNLOADSAFETYCHECK = "enable_filedownload_safety_check";

        String CLOUD_REQUEST_BUG_FIX1 = "CLOUD_REQUEST_BUG_FIX1";

        String MSG_READ_OPEN_TIME = "MSG_READ_OPEN_TIME";

        /**
         * 文件消息备份方案1
         */
        String ENABLE_FILEMSG_BACKUP_PLAN1 = "enable_android_filemsg_backup_plan_1";

        /**
         * 文件消息备份方案2
         */
        String ENABLE_FILEMSG_BACKUP_PLAN2 = "enable_android_filemsg_backup_plan_2";

    }

    /**
     * 配置文件名字
     */
    public interface ConfigFileName{
        /**
         * im的通用配置项，所有app都会拉去
         */
        String IM_CONFIG = "im.common";
        /**
         * im的淘宝端配置项
         */
        String TB_CONFIG = "tb.common";
        /**
         * im的旺信端配置项
         */
        String WX_CONFIG = "wx.common";
        /**
         * im的千牛端配置项
         */
        String QN_COMMON = "qn.common";

        /**
         * Fetched for every app type, together with IM_CONFIG.
         */
        String IM_ANDROID = "im.android";
    }

    /**
     * 目前项目都需要拉去的配置文件
     */
    public static List<String> getConfigFileNames(int type) {
        // The list always starts with the two shared files, im.common and im.android.
        List<String> fileNames = new ArrayList<String>(10);
        fileNames.add(ConfigFileName.IM_CONFIG);
        fileNames.add(ConfigFileName.IM_ANDROID);

        // Type 3 adds tb.common, 2 adds wx.common and 1 adds qn.common; e.g. type 2 gives
        // [im.common, im.android, wx.common], and any other type gives only the two shared files.
        if(3 == type){
            fileNames.add(ConfigFileName.TB_CONFIG);
        }else if(2 == type){
            fileNames.add(ConfigFileName.WX_CONFIG);
        }else if(1 == type){
            fileNames.add(ConfigFileName.QN_COMMON);
        }
        return fileNames;
    }

}
