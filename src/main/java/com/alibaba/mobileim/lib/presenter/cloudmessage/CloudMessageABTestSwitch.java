/*
 * Decides per user whether the new or the old cloud message path is used, by comparing a
 * configured threshold with a number from 0 to 99 derived from the user id. getInstance caches one
 * instance per user id, and the switch is computed once in the constructor and not recomputed
 * afterwards.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigManager;

import java.util.HashMap;
import java.util.Random;

public class CloudMessageABTestSwitch {
    /**
     * true 使用新方式, false使用旧方式
     */
    private boolean switchInfo =true;
    private static final String SWITCH_KEY = "cloudMessageABTest";

    private static HashMap<String, CloudMessageABTestSwitch> instanceHashMap
            = new HashMap<String, CloudMessageABTestSwitch>();

    private String userId;
    private int randomInt;
    private CloudMessageABTestSwitch(String userId) {
        this.userId = userId;
        // Seeding with the id's hash gives the same id the same number on every run.
        randomInt = new Random(userId.hashCode()).nextInt(100);
        initSwitch(userId);
    }

    private void initSwitch(String userId) {
        String switchValue = ConfigManager.getConfig(userId, getConfigFileName(), SWITCH_KEY);
        int randomSwitchValue = 0;
        try {
            // A missing or non-numeric value leaves the threshold at 0, which turns the new path
            // off for every user.
            randomSwitchValue = Integer.parseInt(switchValue);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A threshold of 30 enables users whose number is 0 to 29, about 30 percent, and 100 or
        // more enables everyone.
        if (randomSwitchValue > randomInt) {
            switchInfo = true;
        }else {
            switchInfo = false;
        }
        WxLog.e("CloudMessageLoadManager", "switchValue is " + switchValue
                + " userId is " + userId + " switchInfo(true 新) is " + switchInfo);
    }

    private String getConfigFileName() {
        return "im.android";
    }

    public static CloudMessageABTestSwitch getInstance(String userId) {
        CloudMessageABTestSwitch instance = instanceHashMap.get(userId);
        if (instance == null) {
            synchronized (CloudMessageABTestSwitch.class) {
                // Looking up again under the class lock stops two concurrent first calls from
                // creating two instances.
                instance = instanceHashMap.get(userId);
                if (instance == null) {
                    instance = new CloudMessageABTestSwitch(userId);
                    instanceHashMap.put(userId, instance);
                }
            }
        }
        return instance;
    }

    public boolean getSwitch() {
        return switchInfo;
    }
}
