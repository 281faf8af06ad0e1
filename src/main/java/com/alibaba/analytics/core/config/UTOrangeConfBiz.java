package com.alibaba.analytics.core.config;

import java.util.Map;

/**
 * UT config listener
 *
 */
public abstract class UTOrangeConfBiz {

    /**
     * register namespace for Orange config
     */
    public abstract String[] getOrangeGroupnames();

    /**
     * callback params Orange config on changed
     * @param groupName
     * @param configs
     */
    public abstract void onOrangeConfigurationArrive(String groupName, Map<String, String> configs);

    /**
     * callback for no arrive config
     * @param groupName will notify
     */
    public void onNonOrangeConfigurationArrive(String groupName){

    }

}
