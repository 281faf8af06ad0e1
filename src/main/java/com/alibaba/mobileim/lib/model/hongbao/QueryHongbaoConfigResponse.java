/*
 * Fills its fields from the config query's JSON object and then serves them through getters. Until
 * unpackJsonResult runs, the getters return null or false. The two limit objects come from
 * SingleConfig.fromJson and TribeConfig.fromJson, and either can stay null.
 */
package com.alibaba.mobileim.lib.model.hongbao;

import org.json.JSONObject;

public class QueryHongbaoConfigResponse {

    private String alipayAccount;
    private boolean aliEmployee;
    private SingleConfig singleConfig;
    private TribeConfig tribeConfig;

    /**
     * Reads "alipay_account", "ali_employee" (1 = yes) and the limit objects "single_config"
     * and "tribe_config" (each may be absent).
     */
    public void unpackJsonResult(JSONObject json) {
        alipayAccount = json.optString("alipay_account", null);
        // Only an exact 1 gives true; 0, 2 or a missing key all give false.
        aliEmployee = json.optInt("ali_employee", 0) == 1;
        singleConfig = SingleConfig.fromJson(json.optJSONObject("single_config"));
        tribeConfig = TribeConfig.fromJson(json.optJSONObject("tribe_config"));
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public boolean getAliEmployee() {
        return aliEmployee;
    }

    public SingleConfig getSingleConfig() {
        return singleConfig;
    }

    public TribeConfig getTribeConfig() {
        return tribeConfig;
    }
}
