package com.alibaba.mobileim.config;

import java.util.Map;

/**
 * A config file pushed by the server: its name, its sign and its key/value data.
 */
public class ConfigEvent {

    public final String configFileName;
    public final String sign;
    public final Map<String, String> data;

    public ConfigEvent(String configFileName, String sign, Map<String, String> data) {
        this.configFileName = configFileName;
        this.sign = sign;
        this.data = data;
    }
}
