package com.alibaba.mobileim.assisttool.model;

import org.json.JSONObject;

/**
 * Settings that a user operation reports back, as JSON.
 */
public interface BaseConfig {

    JSONObject toJson();
}
