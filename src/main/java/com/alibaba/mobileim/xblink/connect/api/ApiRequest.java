package com.alibaba.mobileim.xblink.connect.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to a config API: named params ("api" names the call) and numbered data params.
 */
public class ApiRequest {

    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> dataParams = new HashMap<String, String>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }

    public String getDataParam(String key) {
        return dataParams.get(key);
    }

    public Map<String, String> getDataParams() {
        return dataParams;
    }
}
