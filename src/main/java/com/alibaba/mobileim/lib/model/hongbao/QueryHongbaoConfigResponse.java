package com.alibaba.mobileim.lib.model.hongbao;

import org.json.JSONObject;

public class QueryHongbaoConfigResponse {

    private String alipayAccount;
    private boolean aliEmployee;

    public void unpackJsonResult(JSONObject json) {
        alipayAccount = json.optString("alipay_account", null);
        aliEmployee = json.optInt("ali_employee", 0) == 1;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public boolean getAliEmployee() {
        return aliEmployee;
    }
}
