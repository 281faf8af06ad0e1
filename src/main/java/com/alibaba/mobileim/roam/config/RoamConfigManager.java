/*
 * Keeps three per-user roaming flags (roam switch, main account, first sync succeeded) in a static
 * in-memory map backed by boolean preferences. Every getter and setter first calls
 * checkRoamConfig, which loads a user's flags from preferences the first time that key is seen, so
 * later reads come from the map. Setters update the map entry and persist the same value under a
 * preference name built from a constant prefix plus the user key.
 */
package com.alibaba.mobileim.roam.config;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.roam.constant.RoamConstants;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.HashMap;

/**
 * 漫游表情相关配置管理
 */
public class RoamConfigManager {
 
    /**
     * Loaded flags per user key; entries are added only by checkRoamConfig and nothing here
     * removes them.
     */
    private static HashMap<String,RoamConfig> configHashMap=new  HashMap<String ,RoamConfig>();
    /**
     * 漫游功能是否打开
     * @param key  用户key
     * @param isOpen 是否打开
     */
   public static void setIsRoamOpen(String key,boolean isOpen){
       // Loading first guarantees the map entry exists, so get(key) on the next line cannot return
       // null.
       checkRoamConfig(key);
       configHashMap.get(key).isRoamOpen=isOpen;
       // The preference name is the prefix followed by the key, e.g. key "u1" gives
       // "configopenu1". Map and preference are written together, so a later process reads the
       // same value back.
       IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_OPEN+key,isOpen);
    }

    /**
     * 当前用户是否是主账号
     * @param key  用户key
     * @param isMain 是否是主用户
     */
    public static void setIsMainAccount(String key,boolean isMain){
       checkRoamConfig(key);
       configHashMap.get(key).isMainAccount=isMain;
       IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_MAIN+key,isMain);
    }
    /**
     * 漫游首次同步是否成功
     * @param key
     * @param isSuccess 是否同步成功
     */
    public static void setIsRoamSyncSuccess(String key,boolean isSuccess){
       checkRoamConfig(key);
       configHashMap.get(key).isRoamSyncSuccess=isSuccess;
       IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_SYNC+key,isSuccess);
    }

    /**
     * 漫游表情功能是否打开
     * @param key 用户ID
     * @return  是否打开漫游表情功能
     */
    public static boolean getIsRoamOpen(String key){
       checkRoamConfig(key);
       return configHashMap.get(key).isRoamOpen;
    }

    /**
     * 获取当前用户是否是主账号
     * @param key 用户ID
     * @return 当前用户是否是主用户
     */
    public static   boolean  getIsMainAccount(String key){
       checkRoamConfig(key);
       return configHashMap.get(key).isMainAccount;
    }

    /**
     * 获取之前漫游表情同步请求是否成功
     * @param key 用户ID
     * @return 当前用户是否已经同步过远程表情包
     */
    public static    boolean getIsRoamSyncSuccess(String key){
       checkRoamConfig(key);
       return configHashMap.get(key).isRoamSyncSuccess;
    }
   /**
    * Runs only on a cache miss and reads all three flags at once; after that this class never
    * re-reads preferences for the key.
    */
   private static void checkRoamConfig(String key){
       if(!configHashMap.containsKey(key)){
           RoamConfig   config=new RoamConfig();
           config.isMainAccount=IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_MAIN+key,false);//默认是子账号
           config.isRoamOpen=IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_OPEN+key,true);//默认设置为打开

           config.isRoamSyncSuccess=IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),RoamConstants.ROAM_CONFIG_SYNC+key,false);//默认设置为未同步
           configHashMap.put(key,config);
       }
     }
}
