package com.alibaba.mobileim.config;

import de.greenrobot.event.EventBus;

/**
 * Hands each pushed config on to the subscribers registered on the default event bus.
 */
public class ConfigCenter {

    private static final ConfigCenter sInstance = new ConfigCenter();

    private final EventBus mBus = EventBus.getDefault();

    public static ConfigCenter getInstance() {
        return sInstance;
    }

    public void post(ConfigEvent event) {
        mBus.post(event);
    }
}
